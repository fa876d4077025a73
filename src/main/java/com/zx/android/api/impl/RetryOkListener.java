/*
 * Dialog button handler for a failed face login that opens face capture again, leaving the current
 * activity and session open.
 */
package com.zx.android.api.impl;

import android.content.DialogInterface;

class RetryOkListener implements DialogInterface.OnClickListener {
    
    final MemberDetailFetchTask task;
    
    RetryOkListener(MemberDetailFetchTask task) {
        this.task = task;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        TakePhoto_FACE_Activity.open(task.activity, 0, null, "刷脸登录", 1);
    }
}
