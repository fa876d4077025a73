/*
 * Calls getMemberByIdcard on the shared ApiClient, hands the reply body to MemberDetail.parse and
 * passes either a success carrying the parsed detail or an error result to
 * functionImplService.sendResult. A null from parse is what selects the error branch.
 */
package com.zx.android.api.impl;

import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.impl.client.ApiClient;

import org.json.JSONObject;

/**
 * Looks up a member by idcard and sends exactly one result for sessionId on replyAction, whether
 * the lookup succeeds or fails.
 */
class IdcardDetailTask implements Runnable {
    final FunctionImplService functionImplService;
    private final ApiClient apiClient;
    private final String idcard;
    private final String sessionId;
    private final String replyAction;

    IdcardDetailTask(FunctionImplService functionImplService, ApiClient apiClient, String idcard, String sessionId, String replyAction) {
        this.functionImplService = functionImplService;
        this.apiClient = apiClient;
        this.idcard = idcard;
        this.sessionId = sessionId;
        this.replyAction = replyAction;
    }

    @Override
    public void run() {
        JSONObject jsonObject = this.apiClient.getMemberByIdcard(this.idcard);
        // The first argument is empty here, while UidDetailTask passes its uid, because this
        // lookup is keyed by idcard.
        MemberDetail data = MemberDetail.parse("", jsonObject);
        if (null != data) {
            this.functionImplService.sendResult(this.sessionId, this.replyAction, ApiResultFactory.success(data));
        } else {
            // fromApiCall gets the client itself, which still holds the error code and message
            // this lookup left behind, since each request resets them.
            this.functionImplService.sendResult(this.sessionId, this.replyAction, ApiResultFactory.fromApiCall(this.apiClient));
        }
    }
}
