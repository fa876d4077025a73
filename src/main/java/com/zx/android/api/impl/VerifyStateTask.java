/*
 * Runs the client's init call with the uid, mobile and device details, then either ends the
 * session with a result or moves on to face registration. The returned state is stored in
 * AuthHelper before registration opens, so later steps read it through getVerifyState.
 */
package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;

import com.zx.android.api.data.internel.DeviceInfo;
import com.zx.android.api.impl.client.ApiClient;
import com.zx.android.api.impl.client.InitResult;

class VerifyStateTask implements TaskCallback {
    
    final AuthImplActivity activity;
    
    ApiClient client;
    InitResult verifyState;
    
    VerifyStateTask(AuthImplActivity activity) {
        this.activity = activity;
        this.verifyState = null;
        this.client = activity.helper.getClient();
    }
    
    @Override
    public void runInBackground() {
        this.verifyState = client.init(activity.helper.getUid(), activity.helper.getMobile(),
                DeviceInfo.parse(activity.that));
    }
    
    @Override
    public void onComplete() {
        // A null state means the call failed, so the client's own error is reported.
        if (verifyState == null) {
            activity.helper.sendResult(ApiResultFactory.fromApiCall(activity.helper.getClient()));
        } else {
            // The uid is checked before the mobile; if both exist, only the uid failure is sent.
            if (verifyState.uidExist) {
                activity.helper.sendResult(ApiResultFactory.failure(activity.helper.getClient().getErrorMessage()));
            } else {
                if (verifyState.mobileNoExist) {
                    activity.helper.sendResult(ApiResultFactory.phoneAlreadyBound());
                } else {
                    AuthHelper.getInstance().setVerifyState(verifyState);
                    Register02_FACE_Activity.open(activity);
                }
            }
        }
        // Always finished, also after registration is opened.
        activity.finish();
    }
}
