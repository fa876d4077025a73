/*
 * On cancel, reports the shared CANCELLED result (code -2) through AuthHelper and then closes the
 * ID card registration screen.
 */
package com.zx.android.api.impl;

import android.view.View;

/**
 * 用户点了取消
 */
class CancelRegisterClickListener implements View.OnClickListener {
    final Register03_IDCARD_Activity activity;
    CancelRegisterClickListener(Register03_IDCARD_Activity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        AuthHelper.getInstance().sendResult(ApiResultFactory.CANCELLED);
        activity.finish();
    }
}
