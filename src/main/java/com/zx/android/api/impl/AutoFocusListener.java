/*
 * Camera focus callback that tries an automatic capture when focus succeeds and, either way, asks
 * the handler to focus again after two seconds, which keeps the focus loop running.
 */
package com.zx.android.api.impl;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
    
    final AbstractTakePhotoActivity activity;
    
    AutoFocusListener(AbstractTakePhotoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            activity.tryTakePhoto(true);
        }
        activity.handler.sendEmptyMessageDelayed(0, 2000);
    }
}
