package com.zx.android.api.impl;

import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.impl.client.ApiClient;

import org.json.JSONObject;

/**
 * Looks up a member by uid and sends exactly one result to callbackId and callbackName, whether
 * the lookup succeeds or fails.
 */
class UidDetailTask implements Runnable {
    final FunctionImplService functionImplService;
    private final ApiClient apiClient;
    private final String uid;
    private final String callbackId;
    private final String callbackName;

    UidDetailTask(FunctionImplService functionImplService, ApiClient apiClient, String uid, String callbackId, String callbackName) {
        this.functionImplService = functionImplService;
        this.apiClient = apiClient;
        this.uid = uid;
        this.callbackId = callbackId;
        this.callbackName = callbackName;
    }

    @Override
    public void run() {
        JSONObject jsonObject = this.apiClient.getMemberByUid(this.uid);
        MemberDetail data = MemberDetail.parse(this.uid, jsonObject);
        if (null != data) {
            this.functionImplService.sendResult(this.callbackId, this.callbackName, ApiResultFactory.success(data));
        } else {
            // A null parse counts as failure; the result is built from the error state the lookup
            // above left on apiClient.
            this.functionImplService.sendResult(this.callbackId, this.callbackName, ApiResultFactory.fromApiCall(this.apiClient));
        }
    }
}
