/*
 * Handles a tap on the ID card front photo by opening the card camera for the front side with
 * request code 10, but only while no front data has been captured yet.
 */
package com.zx.android.api.impl;

import android.view.View;

/**
 * 用户点击拍摄身份证正面.
 */
class FrontIdPhotoClickListener implements View.OnClickListener {
    final Register03_IDCARD_Activity activity;
    FrontIdPhotoClickListener(Register03_IDCARD_Activity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        if(activity.data_front == null){
            TakePhoto_IDCARD_Activity_NEW.open(activity, true,
                    10);
        }
    }
}
