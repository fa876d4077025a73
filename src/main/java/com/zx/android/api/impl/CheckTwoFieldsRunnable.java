package com.zx.android.api.impl;

import java.io.Serializable;

import com.zx.android.api.impl.client.ApiClient;

class CheckTwoFieldsRunnable implements Runnable {
    
    final FunctionImplService service;
    private final ApiClient client;
    private final String userId;
    private final String mobile;
    private final String sessionId;
    private final String replyAction;
    
    CheckTwoFieldsRunnable(FunctionImplService service, ApiClient client,
            String userId, String mobile,
            String sessionId,
            String replyAction) {
        this.service = service;
        this.client = client;
        this.userId = userId;
        this.mobile = mobile;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }
    
    @Override
    public void run() {
        Boolean b = client.updateMobileNo(userId, mobile);
        if (b == null) {
            service.sendResult(sessionId, replyAction, ApiResultFactory.fromApiCall(client));
        } else {
            service.sendResult(sessionId, replyAction,
                    ApiResultFactory.success((Serializable) null));
        }
    }
}
