/*
 * Runs one ID-card verification for a uid and sends the outcome back through the service, under
 * the caller's session id and reply action.
 */
package com.zx.android.api.impl;

import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.impl.client.ApiClient;

import org.json.JSONObject;

class IdcardVerificationTask implements Runnable {
    
    final FunctionImplService service;
    private final ApiClient client;
    private final String uid;
    private final String sessionId;
    private final String replyAction;
    
    IdcardVerificationTask(FunctionImplService service, ApiClient client,
            String uid, String sessionId, String replyAction) {
        this.service = service;
        this.client = client;
        this.uid = uid;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }
    
    @Override
    public void run() {
        JSONObject json = client.verifyIdcard(uid);
        MemberDetail md = MemberDetail.parse(uid, json);
        // A null parse, which comes from a null reply, becomes an error answer built from the
        // client's last call; otherwise the member record is the success data.
        if (md == null) {
            service.sendResult(sessionId, replyAction, ApiResultFactory.fromApiCall(client));
        } else {
            service.sendResult(sessionId, replyAction, ApiResultFactory.success(md));
        }
    }
}
