/*
 * Ties the camera to the life of the preview surface. Creating the surface opens and configures
 * the camera, the first size change schedules autofocus, and destroying the surface stops all
 * handler loops and releases the camera.
 */
package com.zx.android.api.impl;

import android.view.SurfaceHolder;
import android.widget.Toast;

class SurfaceCallback implements SurfaceHolder.Callback {
    
    final AbstractTakePhotoActivity activity;
    private boolean focusScheduled;
    
    SurfaceCallback(AbstractTakePhotoActivity activity) {
        this.activity = activity;
        this.focusScheduled = false;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height ) {
        // surfaceChanged can fire several times for one surface; the flag schedules message 0 only
        // once, 500 ms later.
        if (!focusScheduled) {
            focusScheduled = true;
            activity.handler.sendEmptyMessageDelayed(0, 500);
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera already held is reused, so surfaceCreated opens at most one.
        if (activity.camera == null) {
            try {
                activity.camera = activity.openCamera();
                // The preview display is set before initCamera for each newly opened camera.
                activity.camera.setPreviewDisplay(activity.surfaceHolder);
                activity.initCamera();
            } catch (Exception e) {
                Toast.makeText(activity.that, "打开摄像头失败:(", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing every message first stops the focus, capture and sensor loops before the camera
        // is released.
        activity.handler.removeCallbacksAndMessages(null);
        // The focus message was removed with the rest: a new surface schedules it again.
        focusScheduled = false;
        
        if (activity.camera != null) {
            // Stopping and releasing sit in separate try blocks, so release still runs when
            // stopPreview throws.
            try {
                activity.camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                activity.camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that the next surfaceCreated opens a fresh camera.
            activity.camera = null;
        }
    }
}
