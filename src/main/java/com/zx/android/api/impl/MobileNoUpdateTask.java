/*
 * Asks the member service to change a user's mobile number and reports back through the service,
 * under the caller's session id and reply action.
 */
package com.zx.android.api.impl;

import java.io.Serializable;

import com.zx.android.api.impl.client.ApiClient;

class MobileNoUpdateTask implements Runnable {
    
    final FunctionImplService service;
    private final ApiClient client;
    private final String uid;
    private final String mobileNo;
    private final String sessionId;
    private final String replyAction;
    
    MobileNoUpdateTask(FunctionImplService service, ApiClient client,
            String uid, String mobileNo,
            String sessionId,
            String replyAction) {
        this.service = service;
        this.client = client;
        this.uid = uid;
        this.mobileNo = mobileNo;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }
    
    @Override
    public void run() {
        Boolean b = client.updateMobileNo(uid, mobileNo);
        // null means the call itself failed, and the error answer comes from the client; any
        // Boolean, true or false alike, is reported as success with no data.
        if (b == null) {
            service.sendResult(sessionId, replyAction, ApiResultFactory.fromApiCall(client));
        } else {
            service.sendResult(sessionId, replyAction,
                    ApiResultFactory.success((Serializable) null));
        }
    }
}
