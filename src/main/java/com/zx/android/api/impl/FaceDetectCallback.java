package com.zx.android.api.impl;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

class FaceDetectCallback implements FaceCheckCallback {
    
    final TakePhoto_FACE_Activity activity;
    
    FaceDetectCallback(TakePhoto_FACE_Activity activity) {
        this.activity = activity;
    }
 
    @Override
    public void onFaceCheckResult(String path, String pathStandard, final FACE_DETECTION_DATA data, boolean faceDetected,
            boolean faceInPosition, float faceSize, boolean maybeGlasses, APIInternelResult apiResult) {
        activity.face_data_normal_checking = false;
        if ((faceDetected) && (apiResult == null)) {
            activity.afterNormalFaceDetected(data);
        }
    }
}
