package com.zx.android.api.impl;

import java.io.Serializable;

import com.zx.android.api.impl.client.ApiClient;

class CheckThreeFieldsRunnable implements Runnable {
    
    final FunctionImplService service;
    private final ApiClient client;
    private final String userId;
    private final String idNumber;
    private final String mobile;
    private final String sessionId;
    private final String replyAction;
    
    CheckThreeFieldsRunnable(FunctionImplService service, ApiClient client,
            String userId, String idNumber, String mobile,
            String sessionId,
            String replyAction) {
        this.service = service;
        this.client = client;
        this.userId = userId;
        this.idNumber = idNumber;
        this.mobile = mobile;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }
    
    @Override
    public void run() {
        Boolean b = client.unbindUid(userId, idNumber, mobile);
        if (b == null) {
            service.sendResult(sessionId, replyAction, ApiResultFactory.fromApiCall(client));
        } else {
            service.sendResult(sessionId, replyAction, ApiResultFactory.success((Serializable) null));
        }
    }
}
