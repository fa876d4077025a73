/*
 * Holds the one shared session for an SDK run: init stores the caller's identity, app credentials
 * and broadcast action, and creates the API client and work folder. The tasks and activities read
 * these values back through the getters. sendResult ends the session by broadcasting one result to
 * the host app and releasing shared resources. init must run first, since sendResult, getClient
 * and getWorkDirPath use fields that stay null until then.
 */
package com.zx.android.api.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.client.ApiClient;
import com.zx.android.api.impl.client.InitResult;

import java.io.File;

public class AuthHelper {
    /**
     * Created eagerly, so getInstance returns a value before any init.
     */
    public static AuthHelper instance = new AuthHelper();
    
    public static AuthHelper getInstance() {
        return instance;
    }
    
    private File workDir;
    private String uid;
    private String mobile;
    private String appId;
    private String appSecret;
    private ApiClient client;
    private Context context;
    private InitResult verifyState;
    
    private String resultAction;     // broadcast action to send the final result to the caller
    /**
     * Lets only the first result of a session out; init clears it again.
     */
    private boolean resultSent;
    
    private AuthHelper() {
        resultSent = false;
        // Starts as an empty result, so getVerifyState has a value before VerifyStateTask stores
        // the server's one.
        verifyState = new InitResult();
    }
    
    public ApiClient getClient() {
        return client;
    }
    
    /**
     * Later calls in the same session are dropped silently, so when several paths report, the
     * first one wins.
     */
    public void sendResult(APIInternelResult result) {
        if (!resultSent) {
            resultSent = true;
            Intent r = new Intent();
            r.setAction(resultAction);
            // Member data goes to the host app alone, not to every app listening on the action.
            r.setPackage(context.getPackageName());
            r.putExtra("result", result);
            context.sendBroadcast(r);
            // Shared resources are released once, together with the single broadcast.
            ResourceReleaser.release();
        }
    }
    
    public void setVerifyState(InitResult verifyState) {
        this.verifyState = verifyState;
    }

    public boolean init(Context context, String uid, String mobile, String appId, String appSecret, String resultAction) {
        TakePhoto_IDCARD_Activity_NEW.verifyClient_bg(appId, appSecret, uid);
        // Cleared before the folder check, so even an init that fails reopens the guard.
        this.resultSent = false;
        this.context = context;
        // mkdir creates only the last folder, so the cache folder itself must already exist.
        this.workDir = new File(context.getExternalCacheDir() + "/zssdk/");
        if (!workDir.exists() && !workDir.mkdir()) {
            Log.e("AuthHelper", "Create work home failed:" + workDir);
            return false;
        }
        this.uid = uid;
        this.mobile = mobile;
        this.appId = appId;
        this.appSecret = appSecret;
        this.resultAction = resultAction;
        // A new client is made on every init, so objects that captured the earlier one keep using
        // it.
        this.client = new ApiClient(this.appId, this.appSecret);
        return true;
    }

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public InitResult getVerifyState() {
	    return verifyState;
	}

	public String getWorkDirPath() {
    		// getAbsolutePath has no trailing separator, so one is added: ".../cache/zssdk"
    		// becomes ".../cache/zssdk/", ready for a file name to be appended.
    		String path = workDir.getAbsolutePath();
    		if (! path.endsWith(File.separator)) {
    		    path = path + File.separator;
    		}
		return path;
	}
}
