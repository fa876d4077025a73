/*
 * Receives a face check result for TakePhoto_FACE_Activity, clears its in-progress flag and passes
 * the detection data on only for a clean success.
 */
package com.zx.android.api.impl;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

class FaceDetectCallback implements FaceCheckCallback {
    
    final TakePhoto_FACE_Activity activity;
    
    FaceDetectCallback(TakePhoto_FACE_Activity activity) {
        this.activity = activity;
    }
 
    @Override
    public void onFaceCheckResult(String fullImagePath, String smallImagePath, final FACE_DETECTION_DATA detectionData, boolean checkSuccessed,
            boolean isSamePerson, float confidence, boolean isGoodExpression, APIInternelResult internelResult) {
        // Cleared on every outcome, so another check can begin even after a failure.
        activity.face_data_normal_checking = false;
        // A non-null internal result counts as an error even when checkSuccessed is true; the
        // other arguments are not used here.
        if ((checkSuccessed) && (internelResult == null)) {
            activity.afterNormalFaceDetected(detectionData);
        }
    }
}
