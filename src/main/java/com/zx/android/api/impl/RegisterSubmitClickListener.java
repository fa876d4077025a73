/*
 * Checks that both sides of the ID card have been captured, front first, then starts registration.
 * It passes the face data from the intent, the trimmed name, sex and ID number from the text
 * fields, both card data objects and the card face image.
 */
package com.zx.android.api.impl;

import android.view.View;

import evbevik.framework.util.ToastUtils;

import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

/**
 * 用户点了提交
 */
class RegisterSubmitClickListener implements View.OnClickListener {
    final Register03_IDCARD_Activity activity;
    RegisterSubmitClickListener(Register03_IDCARD_Activity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        if (!activity.flag_if_checked) {
            ToastUtils.showToast(activity.that,
                    "对不起，您的身份证正面还没拍过呢:)");
        } else if (!activity.flag_ib_checked) {
            ToastUtils.showToast(activity.that,
                    "对不起，您的身份证背面还没拍过呢:)");
        } else {
            // The extra is read as an Object array, so each element is cast into a new
            // FACE_DETECTION_DATA array of the same length. RegisterTask reads indexes 0 and 1, so
            // the array needs at least two elements.
            Object params[] = (Object[])activity.getIntent().getExtras().get(
                    "PARAM_FACE_DETECTION_DATAS");
            FACE_DETECTION_DATA[] faceDetectionDatas = new FACE_DETECTION_DATA[params.length];
            for(int i = 0; i < params.length; ++i){
                faceDetectionDatas[i] = (FACE_DETECTION_DATA)params[i];
            }
            activity.doRegister_bg(faceDetectionDatas,
                    activity.tvName.getText().toString().trim(),
                    activity.tvSex.getText().toString().trim(),
                    activity.tvNumber.getText().toString().trim(), activity.data_front, activity.data_back, activity.idcardFaceImg);
        }
    }
}
