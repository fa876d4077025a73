/*
 * Handles a tap on the ID card back photo by opening the card camera for the back side with
 * request code 11, but only while no back data has been captured yet.
 */
package com.zx.android.api.impl;

import android.view.View;

/**
 * 用户点击拍摄背面
 */
class BackIdPhotoClickListener implements View.OnClickListener {
    final Register03_IDCARD_Activity activity;
    BackIdPhotoClickListener(Register03_IDCARD_Activity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        if(activity.data_back == null){
            TakePhoto_IDCARD_Activity_NEW.open(activity, false,
                    11);
        }
    }
}
