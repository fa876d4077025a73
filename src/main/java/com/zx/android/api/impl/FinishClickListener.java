package com.zx.android.api.impl;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final Register02_FACE_Activity activity;

    FinishClickListener(Register02_FACE_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Record the cancel before finish so any reader of the verify state sees CANCELLED.
        AuthHelper.getInstance().setVerifyState(ApiResultFactory.CANCELLED);
        this.activity.finish();
    }
}
