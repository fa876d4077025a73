package com.zx.android.api.impl;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final Register02_FACE_Activity activity;

    FinishClickListener(Register02_FACE_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Answer the host with CANCELLED before finish, as every other cancel path does.
        AuthHelper.getInstance().sendResult(ApiResultFactory.CANCELLED);
        this.activity.finish();
    }
}
