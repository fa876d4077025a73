package com.zx.android.api.impl;

import android.hardware.Camera;

class TakePictureCallback implements Camera.PictureCallback {
    
    final AbstractTakePhotoActivity activity;
    
    private final boolean fromFrontCamera;
    
    TakePictureCallback(AbstractTakePhotoActivity activity, boolean fromFrontCamera) {
        this.activity = activity;
        this.fromFrontCamera = fromFrontCamera;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        activity.takePhoto(fromFrontCamera, data);
    }
}
