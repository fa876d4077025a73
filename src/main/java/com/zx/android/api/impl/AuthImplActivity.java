/*
 * Runs one of two user flows chosen by the PARAM_CMD extra. Command 0 (bind) runs VerifyStateTask
 * behind a loading dialog. Command 1 (face login) opens TakePhoto_FACE_Activity, and on success
 * beeps and runs MemberDetailFetchTask with the small photo path. initData must run before the
 * switch, because it reads cmd and initialises the shared AuthHelper instance with the caller's
 * ids, secret and result action. Any non-OK activity result reports CANCELLED through that helper
 * and closes the screen.
 */
package com.zx.android.api.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import evbevik.framework.android.ui.progress.AsyncLoader;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.zx.android.api.impl.media.SoundPlayer;

public class AuthImplActivity extends DLBasePluginActivity {
	private static final String TAG = "AuthImplActivity";

	private static final int REQ_LOGIN_BY_FACE = 1;

	private int cmd = 0;
	AuthHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_auth_impl);

		initData();

		switch (cmd) {
		case 0:// 绑定
			initView_bind(savedInstanceState);
			break;
		case 1:// 刷脸登录
			initView_loginByFace(savedInstanceState);
			break;
		default:
			// Any command other than 0 or 1 fails onCreate with this exception.
			throw new UnsupportedOperationException("Unsupport cmd:" + cmd);
		}

	}

	private void initData() {
		cmd = getIntent().getIntExtra("PARAM_CMD", 0);
		helper = AuthHelper.getInstance();
		helper.init(that,
				getIntent().getStringExtra(
						"PARAM_INPUT_clientUserId"),
				getIntent()
						.getStringExtra("PARAM_INPUT_clientUserMobile"),
				getIntent().getStringExtra("PARAM_INPUT_clientAppId"),
				getIntent().getStringExtra(
						"PARAM_INPUT_clientAppSecret"),
				getIntent().getStringExtra(
						"PARAM_INPUT_auth_result_action"));
	}

	/* ****************************user api bind start **************************** */

	private void initView_bind(Bundle savedInstanceState) {
		new AsyncLoader(that).setMessage("正在初始化...").execute(
				new VerifyStateTask(AuthImplActivity.this));
	}

	private void initView_bind_old(Bundle savedInstanceState) {
		new AsyncLoader(that).setMessage("正在初始化...").execute(
				new MemberStateCheckTask(AuthImplActivity.this));
	}

	/* ************************** user api loginByFace start ************************* */
	private void initView_loginByFace(Bundle savedInstanceState) {
		TakePhoto_FACE_Activity.open(this, 0, null, "刷脸登录", REQ_LOGIN_BY_FACE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case REQ_LOGIN_BY_FACE:// 刷脸成功
				String photoSmallPath = data
						.getStringExtra("PARAM_FINAL_SMALL_FILEPATH");
				doLoginByFace_bg(photoSmallPath);
				break;

			default:
				// An OK result for an unexpected request code is treated as an error.
				throw new IllegalArgumentException("");
			}

		} else {
			// Backing out of the face capture, or any other non-OK result, is reported to the
			// caller as a cancellation.
			helper.sendResult(ApiResultFactory.CANCELLED);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doLoginByFace_bg(String faceImgPath) {
		new SoundPlayer(that).play(R.raw.beep);
		new AsyncLoader(that).setMessage("正在刷脸登录...").execute(
				new MemberDetailFetchTask(this, faceImgPath));

	}

	/* ****************************user api loginByFace end **************************** */

}
