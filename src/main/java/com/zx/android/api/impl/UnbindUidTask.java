/*
 * Sends one unbind request for a user id, on whatever thread runs it, and reports the outcome
 * through the service's sendResult. The session id and reply action it was built with address that
 * answer.
 */
package com.zx.android.api.impl;

import java.io.Serializable;

import com.zx.android.api.impl.client.ApiClient;

class UnbindUidTask implements Runnable {
    
    final FunctionImplService service;
    private final ApiClient client;
    private final String uid;
    private final String reasonCode;
    private final String reasonRemark;
    private final String sessionId;
    private final String replyAction;
    
    UnbindUidTask(FunctionImplService service, ApiClient client,
            String uid, String reasonCode, String reasonRemark,
            String sessionId,
            String replyAction) {
        this.service = service;
        this.client = client;
        this.uid = uid;
        this.reasonCode = reasonCode;
        this.reasonRemark = reasonRemark;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }
    
    @Override
    public void run() {
        Boolean b = client.unbindUid(uid, reasonCode, reasonRemark);
        // Only a null return counts as failure. The result is then built from the error the client
        // recorded during the call.
        if (b == null) {
            service.sendResult(sessionId, replyAction, ApiResultFactory.fromApiCall(client));
        } else {
            service.sendResult(sessionId, replyAction, ApiResultFactory.success((Serializable) null));
        }
    }
}
