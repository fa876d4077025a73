/*
 * Restarts the camera preview if a camera is open and records the restart time; the time is
 * recorded even when no camera is open.
 */
package com.zx.android.api.impl;

class ResumePreviewRunnable implements Runnable {
    
    final AbstractTakePhotoActivity activity;
    
    ResumePreviewRunnable(AbstractTakePhotoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.camera != null) {
            activity.camera.startPreview();
        }
        activity.startPreviewTimeMS = System.currentTimeMillis();
    }
}
