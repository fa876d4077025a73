/*
 * Runs the ID-card step of registration: it shows tiles for the front and back card photos and
 * three edit fields (name, sex, number), and submits these with the face-detection array it
 * received at launch. onCreate reads that array through initData, then initView builds the screen
 * and attaches the listeners. Photos come back through onActivityResult, which starts a background
 * recognition task per side. afterIDCardFetched stores a recognized side, fills the fields and
 * shows the thumbnail, while doRegister_bg validates the fields before starting RegisterTask.
 * tryGetFaceData crops the portrait from a card photo into base64 and must run off the main
 * thread.
 */
package com.zx.android.api.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import evbevik.framework.android.display.DisplayUtils;
import evbevik.framework.android.ui.TitleBar;
import evbevik.framework.android.ui.ViewTextUtils;
import evbevik.framework.android.ui.progress.AsyncLoader;
import evbevik.framework.util.BitmapUtils;
import evbevik.framework.util.ToastUtils;
import evbevik.io.StringUtils;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.zx.android.api.APIInternelResult;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.data.internel.IDCARD_DATA;
import com.zx.android.api.impl.client.InitResult;

import java.io.File;

/**
 *	注册: 验证用户基本信息
 */
public class Register03_IDCARD_Activity extends DLBasePluginActivity{
	private static final String				TAG					= "IDCARD_Activity";
	
	public static final int 				TYPE_REGISTER 				= 0;
	public static final int 				REQ_TAKEPHOTO_IF 			= 0;//拍身份证正面
	public static final int 				REQ_TAKEPHOTO_IB 			= 1;//拍身份证反面
	/**
	 * The two _NEW codes are the only ones for which result code 999 reopens the camera, and it
	 * reopens with the matching plain code.
	 */
	public static final int				REQ_TAKEPHOTO_IF_NEW = 10;//重新拍身份证正面
	public static final int				REQ_TAKEPHOTO_IB_NEW = 11;//重新拍身份证反面
	/**
	 * Extra key that open() writes the face array under and initData reads it back from.
	 */
	public static final String				PARAM_FACE_DETECTION_DATAS = "PARAM_FACE_DETECTION_DATAS";
																
	
	private View									btCreate;
	private FACE_DETECTION_DATA[] datas;
	/**
	 * Both flags are recomputed at the end of afterIDCardFetched from whether data_front and
	 * data_back are set, so they survive a later rejected photo.
	 */
	boolean								flag_if_checked = false;
	boolean								flag_ib_checked = false;
	IDCARD_DATA							data_front;
	IDCARD_DATA							data_back;
	String									idcardFaceImg;
	
	EditText							tvName,tvSex,tvNumber;

	private String getActionButtonText() {
		return "完成";
	}
	
	final void afterIDCardFetched(IDCARD_DATA data, String filePath, String smallFilePath, boolean front){
		// A null result means recognition failed: if the client yields a strict API result, it is
		// forwarded and the activity ends; otherwise only a toast with the client's error message
		// is shown.
		if (null == data) {
			APIInternelResult result = ApiResultFactory.fromApiCallStrict(AuthHelper.getInstance().getClient());
			if (null != result){
				AuthHelper.getInstance().sendResult(result);
				finish();
				return;
			}else{
				ToastUtils.showToast(that, "身份证检测失败:("+AuthHelper.getInstance().getClient().getErrorMessage());
				return;
			}
		}
		
		// A photo of the wrong side is rejected before anything is stored or displayed.
		if (data.front != front) {
			ToastUtils.showToast(that, "拍反了吧:(");
			return;
		}
		if (front) {
			data_front = data;
			tvSex.setText(data_front.sex);
			tvName.setText(data_front.name);
			tvNumber.setText(data_front.number);
			
			// Name and number are cleared to a prompt hint only when the matching validity flag is
			// false and the init result enables useDuplicateOcrEngine; in every other case the
			// recognized text stays.
			final InitResult		initResult = AuthHelper.getInstance().getVerifyState();//初始化信息
			if(!data.validity_nameMatched  &&  initResult.useDuplicateOcrEngine){
				tvName.setText("");
				tvName.setHint("请输入姓名");
			}else{
				tvName.setText(data_front.name);
				tvName.setHint("");
			}
			if(!data.validity_numberMatched  &&  initResult.useDuplicateOcrEngine){
				tvNumber.setText("");
				tvNumber.setHint("请输入身份证编码");
			}else{
				tvNumber.setText(data_front.number);
				tvNumber.setHint("");
			}
		} else {
			// An expired back is not stored, so data_back keeps any earlier accepted value.
			if (data.isExpired()) {
				ToastUtils.showToast(that, "您的身份证有效期已过:( '" + data.timelimit +"'");
				return;
			}

			data_back = data;
		}

		flag_if_checked = (data_front != null);
		flag_ib_checked = (data_back != null);
		
		showIDCard(smallFilePath, front);
	}
	
	/**
	 * 身份证正面识别
	 */
	private void doIDCardCheck2_front_bg(String filePath, String smallFilePath){
		// The task receives the small path before the full path, the reverse of this method's
		// parameter order.
		new AsyncLoader(that).setMessage("正在识别...").execute(new IdCardFaceFetchTask(this,smallFilePath, filePath));
	}
	
	/**
	 * 后台执行异步检测
	 */
	private void doIDCardCheck_bg(final String filePath, final String smallFilePath, final boolean front) {
		if(front){
			doIDCardCheck2_front_bg(filePath, smallFilePath);
		}else{
			new AsyncLoader(that).setMessage("正在识别...").execute(new IdCardFetchTask(this, front, smallFilePath, filePath));
		}
	}
	
	/**
	 * 提交注册
	 */
	final void doRegister_bg(final FACE_DETECTION_DATA[] datas, final String name, final String sex, final String number, final IDCARD_DATA front, final IDCARD_DATA back, final String idcardFaceImg) {
		// 验证数据
		if (StringUtils.isEmpty(sex)) {
			ToastUtils.showToast(that, "性别不可以为空，必须为'男'或者'女'");
			return;
		}

		if (StringUtils.isEmpty(name)) {
			ToastUtils.showToast(that, "姓名不可以为空");
			return;
		}

		if (StringUtils.isEmpty(number)) {
			ToastUtils.showToast(that, "身份证号不可以为空");
			return;
		}

		// Checks run in order (sex, name, number present, number valid); the first failure shows a
		// toast and returns, so no task starts.
		if (!IdCardNumberUtils.isValid(number)) {
			ToastUtils.showToast(that, "无效的身份证号:" + number + ",请修改.");
			return;
		}
		// Only "男" maps to "1"; any other text, including "女", maps to "0". For example, sex "男"
		// passes only if the number's gender code is "1".
		String genderString = "男".equals(sex) ? "1" : "0";

		if (!genderString.equals(IdCardNumberUtils.getGenderCode(number))) {
			ToastUtils.showToast(that, "您的性别与身份证号信息不符，请修改.");
			return;
		}
		// The edit flags compare the submitted text with the OCR values on front, which is
		// dereferenced, so a front result must exist before submitting.
		boolean editName = !name.equals(front.name);
		boolean editNumber = !number.equals(front.number);
		boolean editSex = !sex.equals(front.sex);
		
		new AsyncLoader(that).setMessage("正在进行绑定...").execute(new RegisterTask(Register03_IDCARD_Activity.this, name, number, genderString, datas, front, back, idcardFaceImg, editName, editNumber, editSex));
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// The extra is read as Object[] and copied element by element into a typed array; the
		// extras and this key must be present.
		Object[] oo = (Object[]) getIntent().getExtras().get(PARAM_FACE_DETECTION_DATAS);
		datas = new FACE_DETECTION_DATA[oo.length];
		for (int i = 0; i < oo.length; i++) {
			datas[i] = (FACE_DETECTION_DATA) oo[i];
		}
	}

	/**
	 * 初始化界面
	 */
	protected void initView() {
		new TitleBar(that)
			.setShowBack(true)
			.setLeftText("")
			.setCenterText(getTitleBarCenterText())
			.setLeftClickListener(new CancelRegisterClickListener(this))
			.render();
		
		// Both tiles hold a child with id tv, so each lookup is scoped to its own layout.
		ViewTextUtils.setTextView(findViewById(R.id.layout_card_if).findViewById(R.id.tv), "身份证正面");
		ViewTextUtils.setTextView(findViewById(R.id.layout_card_ib).findViewById(R.id.tv), "身份证反面");
		
		// Sizes are computed from screen width, so they must be set before the tiles are shown.
		layoutCardView(findViewById(R.id.layout_card_if), true);
		layoutCardView(findViewById(R.id.layout_card_ib), false);
	
		// All three fields share the id ed inside different parent layouts.
		tvName = (EditText) findViewById(R.id.layout_name).findViewById(R.id.ed);
		tvName.setHint("姓名");
		tvSex = (EditText) findViewById(R.id.layout_sex).findViewById(R.id.ed);
		tvSex.setHint("姓别");
		tvNumber = (EditText) findViewById(R.id.layout_number).findViewById(R.id.ed);
		tvNumber.setHint("身份证号码");
		
		btCreate = findViewById(R.id.btCreate);// 提交按钮
		ViewTextUtils.setTextView(btCreate,getActionButtonText());
		btCreate.setOnClickListener(new RegisterSubmitClickListener(this));
		
		findViewById(R.id.layout_card_if).setOnClickListener(new FrontIdPhotoClickListener(this));
		findViewById(R.id.layout_card_ib).setOnClickListener(new BackIdPhotoClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode){
			// A successful result from any of the four codes starts recognition, treating it as
			// the front when the code is REQ_TAKEPHOTO_IF or REQ_TAKEPHOTO_IF_NEW.
			if(requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IF||requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IB
					||requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IF_NEW||requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IB_NEW){
				doIDCardCheck_bg(data.getStringExtra("PARAM_FINAL_FILEPATH"), data.getStringExtra("PARAM_FINAL_SMALL_FILEPATH"), requestCode == REQ_TAKEPHOTO_IF||requestCode == REQ_TAKEPHOTO_IF_NEW);
			}
		}else if(999 == resultCode){
			// 重新拍摄
			if(requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IF_NEW||requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IB_NEW){
				if(requestCode == Register03_IDCARD_Activity.REQ_TAKEPHOTO_IF_NEW){
					TakePhoto_IDCARD_Activity.open(this, true, "请拍摄身份证正面" , Register03_IDCARD_Activity.REQ_TAKEPHOTO_IF);
				}else{
					TakePhoto_IDCARD_Activity.open(this, true, "请拍摄身份证反面" , Register03_IDCARD_Activity.REQ_TAKEPHOTO_IB);
				}
			}
		}
		// The superclass is notified for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The cancel result is sent before the default back handling closes the screen.
		AuthHelper.getInstance().sendResult(ApiResultFactory.CANCELLED);
		super.onBackPressed();
	}
	/**
	 * 显示身份证正面和反面
	 */
	private void showIDCard(String filePath, boolean front) {
		final View layout = findViewById(front ? R.id.layout_card_if : R.id.layout_card_ib);
		// Hides the tile's bilv child so the photo set as the background stays visible.
		layout.findViewById(R.id.bilv).setVisibility(View.GONE);
		layout.setBackgroundDrawable(BitmapDrawable.createFromPath(filePath));
	}
	
	/**
	 * 标题栏文字
	 */
	private String getTitleBarCenterText() {
		return "身份验证";
	}


	private void layoutCardView(View layout,boolean front){
		// Example with a width of 1080: the height is 540 times the factor, giving 340; top is 68
		// and top2 is 17; the width is 540 and left is 270. The front tile gets margins of 68
		// above and 17 below, the back tile the reverse.
		int screen_width = DisplayUtils.getScreenWidth(that);
		int screen_height = (int) (screen_width * 0.5f);
		screen_height = (int) (screen_height * 0.63084114f);
		int top = (int) (screen_height * 0.2f);
		int top2 = top/4;
		int left = (screen_width - (int) (screen_width * 0.5f)) / 2;
		final LinearLayout.LayoutParams lp;
		lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
		lp.setMargins(left, front?top:top2, left, front?top2:top);
		lp.width = (int) (screen_width * 0.5f);
		lp.height = screen_height;
		layout.setLayoutParams(lp);
	}

	
	/**
	 * The caller's package name is used so that the plugin intent resolves this class.
	 */
	public static void open(DLBasePluginActivity act, FACE_DETECTION_DATA[] faceDatas) {
		DLIntent intent = new DLIntent(act.getPackageName(),Register03_IDCARD_Activity.class);
		intent.putExtra(Register03_IDCARD_Activity.PARAM_FACE_DETECTION_DATAS, faceDatas);
		act.startPluginActivity(intent);
	}


	/**
	 * Returns null when no face rectangle is found; the decoded bitmap is recycled in finally on
	 * every path.
	 */
	private static FACE_DETECTION_DATA parseFace(final Activity that, String filePath) {
		Bitmap bitmap = null;
		try {
			FACE_DETECTION_DATA data = null;
			bitmap = BitmapFactory.decodeFile(filePath);
			final Rect rect = TakePhoto_FACE_Activity.detectFace(that, bitmap, null, false);
			if (rect == null) {
				return data;
			}

			data = new FACE_DETECTION_DATA();
			data.rect_bottom = rect.bottom;
			data.rect_left = rect.left;
			data.rect_right = rect.right;
			data.rect_top = rect.top;
			return data;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 需要bg线程
	 */
	static String tryGetFaceData(Activity that, String smallFilePath, String filePath, FACE_DETECTION_DATA fd) {
		// A supplied face box is used as given; otherwise one is detected on the small file. The
		// box is modified in place.
		FACE_DETECTION_DATA face = fd != null ? fd : parseFace(that, smallFilePath);
		if (face == null) {
			return null;
		}
		Bitmap bm = null;
		Bitmap bm1 = null;
		try {
			int width = (int) (face.rect_right - face.rect_left);
			int height = (int) (face.rect_bottom - face.rect_top);
			// The face box is widened and moved up to take in the whole portrait. Example: a
			// 100x120 box at (200,150) gives del_x 55 and del_y 102, so the left is 173 and the
			// top is 82; the size becomes 155 wide by 120+112=232 high.
			int del_x = Math.round(width * 0.554f);
			int del_y = Math.round(height * 0.850f);

			int face_left = (int) face.rect_left - del_x / 2;
			int face_top = (int) face.rect_top - del_y * 2 / 3;
			// Only the left and top edges are clamped at zero; the right and bottom edges are not
			// bounded by the image here.
			if (face_left < 0) {
				face_left = 0;
			}
			if (face_top < 0) {
				face_top = 0;
			}

			width = width + del_x;
			height = height + (int) Math.round(del_y * 1.100f);// 下边加一点

			face.rect_left = face_left;
			face.rect_right = face_left + width;
			face.rect_top = face_top;
			face.rect_bottom = face_top + height;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// Decoding fills opts.outWidth and opts.outHeight, which the scale factors below
			// depend on.
			Bitmap facecheck = BitmapFactory.decodeFile(smallFilePath, opts);
			if (facecheck != null) {
				Bitmap bm_face = Bitmap.createBitmap(facecheck, face.rect_left, face.rect_top, face.rect_right - face.rect_left, face.rect_bottom - face.rect_top, null, true);
				// The small crop is saved as idcard_face_small.jpg in the work directory,
				// separately from the returned data.
				BitmapUtils.saveBitmap(bm_face, AuthHelper.getInstance().getWorkDirPath(), 100, "idcard_face_small.jpg");
				bm_face.recycle();
				facecheck.recycle();
			}
			bm1 = BitmapFactory.decodeFile(filePath);
			float width_b = bm1.getWidth();
			float height_b = bm1.getHeight();

			// The box is in the pixel space of smallFilePath and is mapped onto filePath. If the
			// small file is 1000 wide and the other 2000 wide, scale is 2 and every x coordinate doubles.
			float scale = width_b / (opts.outWidth * 1.000f);
			float y_scale = height_b / (opts.outHeight * 1.000f);

			int left = (int) (face.rect_left * scale);
			int right = (int) (scale * face.rect_right);
			int top = (int) (face.rect_top * y_scale);
			int bottom = (int) (y_scale * face.rect_bottom);

			bm = Bitmap.createBitmap(bm1, left, top, right - left, bottom - top, null, true);
			width = right - left;
			height = bottom - top;
			// 缩小直到文件小于50K
			for(;;){
				File file = new File(BitmapUtils.saveBitmap(bm, AuthHelper.getInstance().getWorkDirPath(), 100, "idcard_face_big.jpg"));
				if (file.length() < 50 * 1024) {
					return BitmapUtils.readFileAsBase64(file);
				}else{
					width*=0.9f;
					height*=0.9f;
					Bitmap bm2 = Bitmap.createScaledBitmap(bm, width, height, true);
					bm.recycle();
					bm = bm2;
				}
			}
		} catch (Exception ex) {
			// Any failure, including bad crop bounds, ends in a null return after the stack trace
			// is printed.
			ex.printStackTrace();
		} finally {
			// This also runs after the base64 return, so the bitmaps are released on every path.
			if (bm1 != null && !bm1.isRecycled()) {
				bm1.recycle();
			}
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Title
		setContentView(R.layout.layout_register_03);// 设置主页面

		// initData runs before initView, so datas is filled before any listener can use it.
		initData();
		initView();// 初始化界面
	}
	
}
