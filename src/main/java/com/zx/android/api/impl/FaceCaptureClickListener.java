/*
 * Starts the live face capture on a tap and passes data_normal to it. If data_spec already holds
 * face data from a passed check, the tap only shows a toast, so a finished check is not repeated.
 */
package com.zx.android.api.impl;

import android.view.View;

import evbevik.framework.util.ToastUtils;

/**
 * 点击开始检测按钮.
 */
class FaceCaptureClickListener implements View.OnClickListener{
    final Register02_FACE_Activity activity;
    FaceCaptureClickListener(Register02_FACE_Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(activity.data_spec != null){
            // 已经检测过了
            ToastUtils.showToast(activity.that, "您已完成了真人检测，请进行下一步操作.");
        } else{
            // 开始拍照
            TakePhoto_FACE_Activity.open(activity, 1,
                    activity.data_normal,
                    "",
                    0);
        }
    }
}
