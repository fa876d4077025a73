/*
 * Camera picture callback that forwards the captured image bytes to the activity's takePhoto,
 * together with whether the capture was automatic, a flag fixed when the callback was created.
 */
package com.zx.android.api.impl;

import android.hardware.Camera;

class TakePictureCallback implements Camera.PictureCallback {
    
    final AbstractTakePhotoActivity activity;
    
    private final boolean isAutoTake;
    
    TakePictureCallback(AbstractTakePhotoActivity activity, boolean isAutoTake) {
        this.activity = activity;
        this.isAutoTake = isAutoTake;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        activity.takePhoto(isAutoTake, data);
    }
}
