/*
 * Click listener that closes the capture activity it was built with, sending no result of its own.
 */
package com.zx.android.api.impl;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    
    final AbstractTakePhotoActivity activity;
    
    BackClickListener(AbstractTakePhotoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
