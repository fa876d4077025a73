package com.zx.android.api.impl;

import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.impl.client.ApiClient;

import org.json.JSONObject;

class MemberDetailQueryRunnable implements Runnable {
    
    final FunctionImplService service;
    private final ApiClient client;
    private final String memberId;
    private final String sessionId;
    private final String replyAction;
    
    MemberDetailQueryRunnable(FunctionImplService service, ApiClient client,
            String memberId, String sessionId, String replyAction) {
        this.service = service;
        this.client = client;
        this.memberId = memberId;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }
    
    @Override
    public void run() {
        JSONObject json = client.verifyIdcard(memberId);
        MemberDetail md = MemberDetail.parse(memberId, json);
        if (md == null) {
            service.sendResult(sessionId, replyAction, ApiResultFactory.fromApiCall(client));
        } else {
            service.sendResult(sessionId, replyAction, ApiResultFactory.success(md));
        }
    }
}
