/*
 * When the card scanner finishes, hands the captured card bitmap to the activity's preProcess and,
 * if that rejects it, reopens the scanner's camera so the user can scan again.
 */
package com.zx.android.api.impl;

import android.graphics.Bitmap;

import com.fenbelix.scancard.ScanManager;

class IdCardScanCallback implements ScanManager.ScanManagerCallback {
    
    final TakePhoto_IDCARD_Activity_NEW activity;
    
    IdCardScanCallback(TakePhoto_IDCARD_Activity_NEW activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFinish() {
        Bitmap bmp = activity.scanManager.getCardBitmap();
        boolean success = activity.preProcess(bmp);
        if (!success) {
            activity.scanManager.openCamera(false);
        }
    }
}
