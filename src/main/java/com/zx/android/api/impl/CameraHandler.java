/*
 * Drives the capture screen's timed loops: message 0 starts autofocus, message 1 tries a capture
 * every two seconds, and message 2 refreshes the shake detector every 800 ms. Each loop
 * reschedules itself until SurfaceCallback removes all messages when the surface goes away.
 */
package com.zx.android.api.impl;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CameraHandler extends Handler {
    
    private AbstractTakePhotoActivity activity;

    public CameraHandler(AbstractTakePhotoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: { // initial auto focus
            // With the front camera or no auto-focus mode, focusing is skipped and timed captures
            // take over. With autofocus, AutoFocusListener sends message 0 again every two seconds
            // instead.
            if (activity.isUseFrontCamera() || !activity.parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                sendEmptyMessage(1);
            } else {
                try {
                    activity.camera.autoFocus(activity.autoFocusCallback);
                } catch (Exception e) {
                    Log.i("AbstractTakePhotoActivity", "auto focus", e);
                }
            }
            break;
        }
        case 1: { // periodic capture
            activity.tryTakePhoto(true); // try to take a photo
            sendEmptyMessageDelayed(1, 2000);
            break;
        }
        case 2: { // sensor check
            // refresh zeroes the last reading, or starts listening, so a reading older than one
            // tick does not count as shaking.
            if (activity.accleerometerHelper != null) {
                if (activity.accleerometerHelper.isAvailable()) {
                    activity.accleerometerHelper.refresh();
                }
            }
            sendEmptyMessageDelayed(2, 800);
            break;
        }
        default:
            // Only codes 0 to 2 are handled; any other code throws.
            throw new IllegalArgumentException();
        }

        super.handleMessage(msg);
    }
}
