/*
 * Shows the liveness-check step of registration. Tapping the circular photo view starts a face
 * capture through FaceCaptureClickListener, and btNext moves on through NextStepClickListener.
 * When the capture for REQ_TAKEPHOTO_FOR_REGISTER returns OK, the normal detection data and both
 * image paths are passed to doFaceDetection_bg, with FaceResultHandler receiving the outcome.
 * Pressing back reports CANCELLED to the shared AuthHelper. doFaceDetection_bg is static and takes
 * any Activity, so other screens can run the same check.
 */
package com.zx.android.api.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import evbevik.framework.android.ui.TitleBar;
import evbevik.framework.android.ui.circleimageview.CircleImageView;
import evbevik.framework.android.ui.progress.AsyncLoader;
import evbevik.framework.util.ViewSizeUtils;
import evbevik.io.StringUtils;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;

public class Register02_FACE_Activity extends DLBasePluginActivity {
	public static final String TAG = "FACE_Activity";

	public static final String[] strFaceTypes =new  String[] {"FM", "FS"};

	public static final int TYPE_REGISTER = 0;

	

	/**
	 * The field is final and initialised with a constant, which is what lets it serve as a switch
	 * case label.
	 */
	public final int REQ_TAKEPHOTO_FOR_REGISTER = 0;
	

	FACE_DETECTION_DATA data_normal;
	FACE_DETECTION_DATA data_spec;

	

	boolean flag_face_checked = false;
	

	CircleImageView ivTakePhoto;

	private View btNext;

	public static void open(DLBasePluginActivity activity) {
		DLIntent intent = new DLIntent(activity.getPackageName(),
				Register02_FACE_Activity.class);
		activity.startPluginActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_register_02);

		initData();

		initView();

	}

	protected void initData() {
	

	}

	protected void initView() {
		new TitleBar(that).setShowBack(true).setLeftText("").setCenterText("真人检测").setLeftClickListener(new FinishClickListener(this)).render();
		View photoLayout = findViewById(R.id.layout_photo);
		ivTakePhoto = (CircleImageView) photoLayout
				.findViewById(R.id.ivStartTakePhoto);
		ivTakePhoto.setChecked(false);
		
		ViewSizeUtils.setSquareSize(that, ivTakePhoto, 0.5f, true);
		// The cast requires the view's parent to be a LinearLayout. The margin is a fifth of
		// lp.width on every side, so a width of 400 gives 80.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTakePhoto.getLayoutParams();
		int space =(int)( lp.width * 0.2f );
		lp.setMargins(space, space, space, space);
		ivTakePhoto.setLayoutParams(lp);	
		ivTakePhoto.setOnClickListener(new FaceCaptureClickListener(this));

		btNext = findViewById(R.id.btNext);
		btNext.setOnClickListener(new NextStepClickListener(this));
	}

	public static void doFaceDetection_bg(final Activity that,
			FACE_DETECTION_DATA referenceData, final String fullFaceImgPath,
			final String smallFaceImgPath, final String expression,
			final String imgId, FaceCheckCallback faceCheckCallback) {
		// 类型与图片ID都为空时不显示进度对话框
		final boolean isBackgroundCheck = StringUtils.isEmpty(expression)
				&& StringUtils.isEmpty(imgId);
		// When expression and imgId are both empty, the check runs with no dialog. Otherwise
		// "正在检测..." is shown while FaceCheckTask runs.
		new AsyncLoader(that).setMessage("正在检测...").setShowDialog(!isBackgroundCheck)
				.execute(
						new FaceCheckTask(smallFaceImgPath,
								expression, imgId, that, fullFaceImgPath,  referenceData, faceCheckCallback));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case REQ_TAKEPHOTO_FOR_REGISTER:

				Bundle b = data.getExtras();
				// The result must carry PARAM_FACE_DETECTION_DATA_NORMAL, because its _imgId is
				// read directly below.
				data_normal = (FACE_DETECTION_DATA) b
						.get("PARAM_FACE_DETECTION_DATA_NORMAL");

				String fullFaceImgPath = data
						.getStringExtra("PARAM_FINAL_FILEPATH");
				String smallFaceImgPath = data
						.getStringExtra("PARAM_FINAL_SMALL_FILEPATH");
				Register02_FACE_Activity.doFaceDetection_bg(that, data_normal,
						fullFaceImgPath, smallFaceImgPath,
						data.getStringExtra("PARAM_FACE_TARGET_TYPE"),
						data_normal._imgId, new FaceResultHandler(this));

				break;

			default:
				// Other request codes are ignored, and so are non-OK results. Unlike pressing
				// back, these send no cancellation.
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// CANCELLED is sent before super finishes the activity, so the caller is told before the
		// screen closes.
		AuthHelper.getInstance().sendResult(ApiResultFactory.CANCELLED);
		super.onBackPressed();
	}

	

}
