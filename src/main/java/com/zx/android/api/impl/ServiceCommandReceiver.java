/*
 * Receives command broadcasts for FunctionImplService and turns each one into a single service
 * call. The command code selects the call and the extras it reads. Every call gets the reply
 * action, the session id and the shared API client, so the service can address its answer to the
 * right request. Unknown codes get an immediate error reply through the service's sendResult.
 */
package com.zx.android.api.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zx.android.api.impl.client.ApiClient;

class ServiceCommandReceiver extends BroadcastReceiver {
    final FunctionImplService service;
    private final String replyAction;
    private final ApiClient client;
    
    ServiceCommandReceiver(FunctionImplService service, String replyAction, ApiClient client) {
        this.service = service;
        this.replyAction = replyAction;
        this.client = client;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing code reads as -1, which falls to the default branch and is answered as
        // "unsupport cmd:-1".
        int cmdCode = intent.getIntExtra("PARAM_CMD", -1);
        // Passed on unchanged, even when null, so the reply carries whatever session id the sender
        // gave.
        String cmdSessionId = intent.getStringExtra("PARAM_CMDSESSIONID");
        
        Log.d("FunctionImplService", "onReceive/" + cmdCode + "," + cmdSessionId);
        
        switch (cmdCode) {
        // Code 2 asks for member detail by client user id.
        case 2:
            String clientUserId = intent.getStringExtra(
                    "PARAM_INPUT_clientUserId");
            service.impl_getMemberDetail(replyAction, cmdSessionId, client, clientUserId);
            break;
        // Code 4 asks for ID card verification by client user id.
        case 4:
            String clientUserId_verify = intent.getStringExtra(
                            "PARAM_INPUT_clientUserId");
            service.impl_idcardVerification(replyAction, cmdSessionId,
                    client, clientUserId_verify);
            break;
        // Code 6 needs both the user id and the new mobile number; a missing extra arrives as
        // null.
        case 6:
            String clientUserId_mobile = intent
                    .getStringExtra("PARAM_INPUT_clientUserId");
            String clientUserNewMobile = intent
                    .getStringExtra("PARAM_INPUT_clientUserNewMobile");
            service.impl_updateMobileNo(replyAction, cmdSessionId, client, clientUserId_mobile,
                    clientUserNewMobile);
            break;
        // Code 5 looks up a member by ID card number rather than by user id.
        case 5:
            String idCard = intent
                    .getStringExtra("PARAM_INPUT_clientUserIDCard");
            service.impl_getMemberDetailByIDCard(replyAction, cmdSessionId, client, idCard);
            break;
        // Code 7 looks up a member by mobile number.
        case 7:
            String mobilePhone = intent
                    .getStringExtra("PARAM_INPUT_clientUserMobile");
            service.impl_getMemberDetailByMobileNo(replyAction, cmdSessionId, client,
                    mobilePhone);
            break;
        case 8:
            String clientUserId_unbind = intent.getStringExtra(
                    "PARAM_INPUT_clientUserId");
            // The unbind reason extras use the keys "reasonCode" and "reasonRemark" without the
            // "PARAM_INPUT_" prefix of the other commands, so senders must use these exact names.
            String reasonCode_unbind = intent.getStringExtra(
                    "reasonCode");
            String reasonRemark_unbind = intent.getStringExtra(
                    "reasonRemark");
            service.impl_unbind(replyAction, cmdSessionId, client, clientUserId_unbind,
                    reasonCode_unbind, reasonRemark_unbind);
            break;
        // Every other code, including 1 and 3, is answered at once with an error that names the
        // code.
        default:
            service.sendResult(cmdSessionId, replyAction, ApiResultFactory.networkError(
                    "unsupport cmd:" + cmdCode));
            break;
        }
    }
}
