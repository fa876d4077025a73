package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;

import com.zx.android.api.impl.client.ApiClient;

class MemberStateCheckTask implements TaskCallback {
    
    final AuthImplActivity activity;
    ApiClient client;
    
    Boolean hasFaceRecord;
    Boolean isMobileBound;
    
    MemberStateCheckTask(AuthImplActivity activity) {
        this.activity = activity;
        this.hasFaceRecord = Boolean.FALSE;
        this.isMobileBound = Boolean.FALSE;
        this.client = activity.helper.getClient();
    }
    
    @Override
    public void runInBackground() {
        hasFaceRecord = client.uidExists(activity.helper.getAppId());
        if ((hasFaceRecord != null) && !hasFaceRecord) {
            isMobileBound = activity.helper.getClient().mobileNoExists(activity.helper.getServerUrl());
        }
    }
    
    @Override
    public void onComplete() {
        if ((hasFaceRecord == null) || (isMobileBound == null)) {
            activity.helper.sendResult(
                    ApiResultFactory.fromApiCall(activity.helper.getClient()));
        } else {
            if (hasFaceRecord) {
                activity.helper.sendResult(
                        ApiResultFactory.failure(activity.helper.getClient().getErrorMessage()));
            } else if (isMobileBound) {
                activity.helper.sendResult(ApiResultFactory.phoneAlreadyBound());
            } else {
                Register02_FACE_Activity.open(activity);
            }
        }
        activity.finish();
    }
}
