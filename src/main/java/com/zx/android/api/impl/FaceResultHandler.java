/*
 * Applies a face check result to the face registration screen. On success it marks the photo view
 * checked, shows the small image, updates the description and stores the face data in data_spec
 * with flag_face_checked set; the capture and next-step listeners read these two fields. On
 * failure, a non-null mapped server error is sent as the final result and the screen closes.
 * Otherwise a toast asks for a retake, choosing its text by the identity verdict first, then by
 * the expression verdict.
 */
package com.zx.android.api.impl;

import android.graphics.drawable.BitmapDrawable;

import evbevik.framework.android.ui.ViewTextUtils;
import evbevik.framework.util.ToastUtils;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

class FaceResultHandler implements FaceCheckCallback {
    final Register02_FACE_Activity activity;
    FaceResultHandler(Register02_FACE_Activity activity){
        this.activity = activity;
    }
    @Override
    public void onFaceCheckResult(String fullImagePath,
                                  String smallImagePath,
                                  FACE_DETECTION_DATA detectionData,
                                  boolean checkSuccessed,
                                  boolean isSamePerson,
                                  float confidence,
                                  boolean isGoodExpression,
                                  APIInternelResult internelResult) {
        if(checkSuccessed){
            activity.ivTakePhoto.setChecked(true);
            activity.ivTakePhoto.setImageDrawable(BitmapDrawable.createFromPath(smallImagePath));
            ViewTextUtils.setTextView(activity.findViewById(R.id.tvDescription), "真人检测成功，请继续下一步");
            activity.flag_face_checked = true;
            activity.data_spec = detectionData;
        } else{
            if(internelResult != null){
                AuthHelper.getInstance().sendResult(internelResult);
                activity.finish();
            } else{
                if(!isSamePerson){
                    ToastUtils.showToast(activity.that, "真人检测失败,请重新拍摄");
                } else if(!isGoodExpression){
                    ToastUtils.showToast(activity.that, "表情不太对,请重新拍摄");
                } else{
                    ToastUtils.showToast(activity.that, "检测失败,请重新拍摄");
                }
            }
        }
    }
}
