/*
 * Checks on the server whether the caller's uid, and then its mobile number, is already bound, and
 * either reports the result or moves on to face registration. A null from either check is reported
 * as the client's API error.
 */
package com.zx.android.api.impl;

import evbevik.framework.android.ui.progress.TaskCallback;

import com.zx.android.api.impl.client.ApiClient;

class MemberStateCheckTask implements TaskCallback {
    
    final AuthImplActivity activity;
    ApiClient client;
    
    Boolean isUidBound;
    Boolean isMobileBound;
    
    MemberStateCheckTask(AuthImplActivity activity) {
        this.activity = activity;
        this.isUidBound = Boolean.FALSE;
        this.isMobileBound = Boolean.FALSE;
        this.client = activity.helper.getClient();
    }
    
    @Override
    public void runInBackground() {
        isUidBound = client.uidExists(activity.helper.getUid());
        // The mobile is checked only when the uid is known to be unbound. If the uid check gave
        // null, isMobileBound stays FALSE and the null uid alone selects the error branch.
        if ((isUidBound != null) && !isUidBound) {
            isMobileBound = activity.helper.getClient().mobileNoExists(activity.helper.getMobile());
        }
    }
    
    @Override
    public void onComplete() {
        if ((isUidBound == null) || (isMobileBound == null)) {
            activity.helper.sendResult(
                    ApiResultFactory.fromApiCall(activity.helper.getClient()));
        } else {
            // A bound uid is reported as a failure carrying the client's error message.
            if (isUidBound) {
                activity.helper.sendResult(
                        ApiResultFactory.failure(activity.helper.getClient().getErrorMessage()));
            } else if (isMobileBound) {
                activity.helper.sendResult(ApiResultFactory.phoneAlreadyBound());
            } else {
                Register02_FACE_Activity.open(activity);
            }
        }
        // Finished on every path, including after registration is opened.
        activity.finish();
    }
}
