/*
 * Dialog button handler for a failed face login that reports a cancelled result to the host app
 * and closes the activity.
 */
package com.zx.android.api.impl;

import android.content.DialogInterface;

class RetryCancelListener implements DialogInterface.OnClickListener {
    
    final MemberDetailFetchTask task;
    
    RetryCancelListener(MemberDetailFetchTask task) {
        this.task = task;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.helper.sendResult(ApiResultFactory.CANCELLED);
        task.activity.finish();
    }
}
