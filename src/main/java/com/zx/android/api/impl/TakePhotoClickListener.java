/*
 * Click listener for the capture button that requests a manual capture, unlike the timed automatic
 * captures, which pass true.
 */
package com.zx.android.api.impl;

import android.view.View;

class TakePhotoClickListener implements View.OnClickListener {
    
    final AbstractTakePhotoActivity activity;
    
    TakePhotoClickListener(AbstractTakePhotoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.tryTakePhoto(false);
    }
}
