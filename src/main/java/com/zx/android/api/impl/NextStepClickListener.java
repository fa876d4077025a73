/*
 * Moves from the face step to the ID card step only after flag_face_checked is set. It passes
 * data_normal and data_spec in that order and then closes the face screen. RegisterTask later
 * reads these as indexes 0 and 1.
 */
package com.zx.android.api.impl;

import android.view.View;

import evbevik.framework.util.ToastUtils;

import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

/**
 * 点了下一步
 */

class NextStepClickListener implements View.OnClickListener{
    final Register02_FACE_Activity activity;
    NextStepClickListener(Register02_FACE_Activity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if(!activity.flag_face_checked){
            ToastUtils.showToast(activity.that, "还没完成真人验证，不能进行下一步操作。");
        } else{
            Register03_IDCARD_Activity.open(activity,
                    new FACE_DETECTION_DATA[]{activity.data_normal, activity.data_spec});
            activity.finish();
        }
    }
}
