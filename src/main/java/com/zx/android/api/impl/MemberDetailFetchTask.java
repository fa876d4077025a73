/*
 * Logs a member in by face. runInBackground sends the captured photo with the uid and device
 * details to the server and parses the member detail. onComplete then reports success, reports a
 * server failure, or offers to retry. Reporting goes through AuthHelper.sendResult, so only the
 * first result of the session reaches the host app.
 */
package com.zx.android.api.impl;

import android.app.AlertDialog;

import evbevik.framework.android.ui.progress.TaskCallback;
import evbevik.framework.util.BitmapUtils;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.MemberDetail;
import com.zx.android.api.data.internel.DeviceInfo;
import com.zx.android.api.impl.client.ApiClient;

import java.io.File;

import org.json.JSONObject;

class MemberDetailFetchTask implements TaskCallback {
    
    final AuthImplActivity activity;
    
    private final String imagePath;
    MemberDetail memberDetail;
    private ApiClient client;
    
    MemberDetailFetchTask(AuthImplActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
        // Captured once, so the task keeps this client even if AuthHelper is initialised again.
        this.client = AuthHelper.getInstance().getClient();
    }
    
    @Override
    public void runInBackground() {
        String imageBase64 = BitmapUtils.readFileAsBase64(new File(imagePath));
        JSONObject loginResult = client.loginByFace(
                imageBase64, AuthHelper.getInstance().getUid(), DeviceInfo.parse(activity.that));
        if (loginResult != null) {
            // A response that MemberDetail.parse cannot read leaves memberDetail null and takes
            // the failure path.
            memberDetail = MemberDetail.parse(activity.helper.getUid(), loginResult);
        }
    }
    
    @Override
    public void onComplete() {
        if (memberDetail != null) {
            activity.helper.sendResult(ApiResultFactory.success(memberDetail));
            activity.finish();
        } else {
            // A null here means there is no failure to report, so the user is asked instead: OK
            // reopens face capture and Cancel sends a cancelled result. The activity stays open
            // while the dialog shows.
            APIInternelResult failure = ApiResultFactory.fromApiCallStrict(client);
            if (failure != null) {
                activity.helper.sendResult(failure);
                activity.finish();
            } else {
                new AlertDialog.Builder(activity.that)
                    .setTitle(activity.getResources().getString(R.string.app_name))
                    .setMessage("对不起，您刚才刷脸登录失败，再试一次？")
                    .setPositiveButton("确定", new RetryOkListener(this))
                    .setNegativeButton("取消", new RetryCancelListener(this))
                    .show();
            }
        }
    }
}
