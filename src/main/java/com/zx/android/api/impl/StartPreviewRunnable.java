/*
 * Starts the camera preview. On success it records the start time, creates a shake detector with
 * threshold 1.0, starts the 800 ms refresh loop when an accelerometer exists, and then lets the
 * activity continue.
 */
package com.zx.android.api.impl;

import android.widget.Toast;

class StartPreviewRunnable implements Runnable {
    
    final AbstractTakePhotoActivity activity;
    
    StartPreviewRunnable(AbstractTakePhotoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            activity.camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(activity.that, "打开摄像头失败，请再试一次:(", Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        activity.startPreviewTimeMS = System.currentTimeMillis();
        
        activity.accleerometerHelper = new ShakeDetector(activity, 1.0f);
        // Message 2 reaches start through refresh, which throws without an accelerometer, so it is
        // sent only when one exists.
        if (activity.accleerometerHelper.isAvailable()) {
            activity.handler.sendEmptyMessage(2);
        }
        activity.afterPreviewStarted();
    }
}
