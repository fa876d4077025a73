/*
 * Serves a client app's function calls through broadcasts. The first start builds an ApiClient
 * from the caller's app id and secret and registers a ServiceCommandReceiver for the invoke
 * action. It then broadcasts the caller's "service started" action. Each impl_ method runs its
 * task on a new thread, passing this service, the client, the arguments, the session id and the
 * return action. Results come back through sendResult, keyed by session id. The receiver is
 * unregistered in onDestroy.
 */
package com.zx.android.api.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ryg.dynamicload.DLBasePluginService;
import com.zx.android.api.APIInternelResult;
import com.zx.android.api.impl.client.ApiClient;

public class FunctionImplService extends DLBasePluginService {
	

	public static final String TAG = "FunctionImplService";

	private BroadcastReceiver invokeReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Only the first start registers the receiver. The client, invoke action and response
		// action from later starts are ignored while invokeReceiver is set.
		this.initInvokeReceiver(
				new ApiClient(intent
						.getStringExtra("PARAM_INPUT_clientAppId"),
						intent.getStringExtra("PARAM_INPUT_clientAppSecret")),
				intent.getStringExtra("PARAM_INPUT_function_action_invoke"),
				intent.getStringExtra("PARAM_INPUT_function_action_response"));

		// The started broadcast goes out after the receiver is registered, so the caller can send
		// commands as soon as it hears it.
		String action = intent
				.getStringExtra("PARAM_INPUT_function_service_started_action");
		Intent intent2 = new Intent();
		intent2.setAction(action);
		that.sendBroadcast(intent2);
		// With START_NOT_STICKY the system does not restart the service with a null intent, which
		// onStartCommand reads without a check.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (invokeReceiver != null) {
			clear();
		}
	}



	private void initInvokeReceiver(ApiClient apiClient, String action_invoke,
			String action_response) {
		if (invokeReceiver == null) {
			invokeReceiver = new ServiceCommandReceiver(this,
					action_response, apiClient);
			// Only the host app (this process's own package) may send commands; Android 13 is
			// the first to take the flag.
			if (Build.VERSION.SDK_INT >= 33) {
				that.registerReceiver(invokeReceiver, new IntentFilter(
						action_invoke), Context.RECEIVER_NOT_EXPORTED);
			} else {
				that.registerReceiver(invokeReceiver, new IntentFilter(
						action_invoke));
			}
		}
	}

	private void clear() {
		if (invokeReceiver != null) {
			that.unregisterReceiver(invokeReceiver);
			invokeReceiver = null;
		}
	}

	public void sendResult(String sessionId, String action,
			APIInternelResult result) {
		Log.d(TAG, "sendResult/" + result);
		Intent intent = new Intent();
		intent.setAction(action);
		// Member data goes to the host app alone, not to every app listening on the action.
		intent.setPackage(that.getPackageName());
		// The session id lets the caller match this response to the command that produced it.
		intent.putExtra("PARAM_CMDSESSIONID", sessionId);
		intent.putExtra("result", result);
		that.sendBroadcast(intent);
	}

	
	
	/* impl_idcardVerification start ---- */

	final void impl_idcardVerification(String returnAction, String sessionId, ApiClient apiClient,
			String uid) {
		// Each call gets its own thread, so tasks can overlap and finish out of order. Responses
		// are told apart only by session id.
		new Thread(new IdcardVerificationTask(this, apiClient, uid, sessionId,
				returnAction)).start();
	}

	/* impl_idcardVerification end ---- */

	/* impl_unbind start ---- */
	final void impl_unbind(String returnAction,String sessionId, ApiClient apiClient,String uid,
			String reasonCode, String reasonRemark) {
		new Thread(new UnbindUidTask(this, apiClient, uid, reasonCode, reasonRemark, sessionId,
				returnAction)).start();
	}
	/* impl_unbind end ---- */
	
	
	
	/* impl_getMemberDetail start ---- */
	final void impl_getMemberDetail(String returnAction,String sessionId, ApiClient apiClient,String uid) {
		new Thread(new UidDetailTask(this, apiClient ,uid,sessionId,returnAction)).start();
	}
	
	final void impl_getMemberDetailByIDCard(String returnAction,String sessionId, ApiClient apiClient,String idcard) {
		new Thread(new IdcardDetailTask(this, apiClient ,idcard,sessionId,returnAction)).start();
	}
	
	final void impl_getMemberDetailByMobileNo(String returnAction,String sessionId, ApiClient apiClient,String mobileNo) {
		new Thread(new MobileDetailTask(this, apiClient,mobileNo, sessionId,returnAction)).start();
	}
	/* impl_getMemberDetail end ---- */
	
	
	
	/* impl_updateMobileNo start ---- */
	final void impl_updateMobileNo(String returnAction,String sessionId, ApiClient apiClient,String uid,
			String mobileNo) {
		new Thread(new MobileNoUpdateTask(this, apiClient, uid, mobileNo, sessionId,
				returnAction)).start();
	}
	/* impl_updateMobileNo end ---- */

}
