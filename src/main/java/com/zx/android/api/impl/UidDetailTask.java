/*
 * Calls getMemberByUid on the shared ApiClient, hands the reply body to MemberDetail.parse and
 * passes either a success carrying the parsed detail or an error result to
 * functionImplService.sendResult. A null from parse is what selects the error branch.
 */
package com.zx.android.api.impl;

import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.impl.client.ApiClient;

import org.json.JSONObject;

/**
 * Looks up a member by uid and sends exactly one result for sessionId on replyAction, whether
 * the lookup succeeds or fails.
 */
class UidDetailTask implements Runnable {
    final FunctionImplService functionImplService;
    private final ApiClient apiClient;
    private final String uid;
    private final String sessionId;
    private final String replyAction;

    UidDetailTask(FunctionImplService functionImplService, ApiClient apiClient, String uid, String sessionId, String replyAction) {
        this.functionImplService = functionImplService;
        this.apiClient = apiClient;
        this.uid = uid;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }

    @Override
    public void run() {
        JSONObject jsonObject = this.apiClient.getMemberByUid(this.uid);
        // Unlike the idcard and mobile lookups, the uid itself is given to parse, since it is the
        // key of this lookup.
        MemberDetail data = MemberDetail.parse(this.uid, jsonObject);
        if (null != data) {
            this.functionImplService.sendResult(this.sessionId, this.replyAction, ApiResultFactory.success(data));
        } else {
            // fromApiCall gets the client itself, which still holds the error code and message
            // this lookup left behind.
            this.functionImplService.sendResult(this.sessionId, this.replyAction, ApiResultFactory.fromApiCall(this.apiClient));
        }
    }
}
