/*
 * Click listener that closes the ID card capture activity without sending a result.
 */
package com.zx.android.api.impl;

import android.view.View;

class IdCardBackClickListener implements View.OnClickListener {
    
    final TakePhoto_IDCARD_Activity_NEW activity;
    
    IdCardBackClickListener(TakePhoto_IDCARD_Activity_NEW activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
