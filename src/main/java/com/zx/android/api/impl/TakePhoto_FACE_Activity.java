/*
 * Runs a front-camera face capture whose flow depends on a type read from the launching intent.
 * Frames from the base activity reach processBitmap, which finds one face, checks where it sits
 * and any configured brightness, sharpness and dark-pixel limits, crops around it and saves both
 * images. Login, update and verification return the two file paths at once. Registration first
 * sends a shot to background detection; afterNormalFaceDetected then stores the result, picks a
 * target expression and enables manual capture for a second shot. face_data_normal and
 * face_data_normal_checking together decide which shots isEanbleTakingPhotoNow allows.
 */
package com.zx.android.api.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Handler;
import android.view.View;

import evbevik.io.StringUtils;
import evbevik.framework.android.display.DisplayUtils;
import evbevik.framework.android.ui.ViewTextUtils;
import evbevik.framework.util.BitmapUtils;
import evbevik.framework.util.JsonUtils;
import evbevik.framework.util.ToastUtils;
import evbevik.framework.util.ViewLayoutUtils;

import com.fenbelix.imaging.ImageMetrics;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.zx.android.api.data.internel.FACE_DETECTION_DATA;
import com.zx.android.api.impl.media.SoundPlayer;

import java.util.Arrays;

public class TakePhoto_FACE_Activity extends AbstractTakePhotoActivity{
	/**
	 * Key used both for the FACE_DETECTION_DATA passed in by open and for the one put into the
	 * result intent.
	 */
	public static final String PARAM_FACE_DETECTION_DATA_NORMAL="PARAM_FACE_DETECTION_DATA_NORMAL";
	/**
	 * Result key for face_target_type, added only when face_data_normal exists.
	 */
	public static final String PARAM_FACE_TARGET_TYPE="PARAM_FACE_TARGET_TYPE";
	
	/** 用于标识拍摄照片的类型：登录、注册，更新用户资料 ... */
	private static final String PARAM_TYPE="PARAM_TYPE";
	
	/** 登录时拍照 */
	public static final int TYPE_LOGIN=0;
	/** 注册时拍照 */
	public static final int TYPE_REGISTER=1;
	/** 更新用户名片 */
	public static final int TYPE_UPDATE=2;
	/** 人脸认证 */
	public static final int TYPE_FACE_VERIFICATION = 3;
	
	/** 用于切换屏幕提示文字 */
	private static final String text_init_camera_facelogin = "请将人脸对准屏幕，系统正在检测...";
	/** 用于切换屏幕提示文字 */
	private static final String text_init_camera_facedetection = "请将人脸对准屏幕...";

	/** 登录和人脸认证时是 200 */
	public static final int MAX_SIDE_PIXELS_forface_login = 200;
	/** 注册和更新用户名片时是 400 */
	public static final int MAX_SIDE_PIXELS_forface = 400;

	/**
	 * The detection data extra is added only when non-null, and initData reads it only for
	 * TYPE_REGISTER, so for other types it has no effect.
	 */
	public static void open(DLBasePluginActivity that,
			int type,FACE_DETECTION_DATA face_detection_data_normal,
			String label,int requestCode){
		DLIntent intent = new DLIntent(that.getPackageName(),TakePhoto_FACE_Activity.class);
		intent.putExtra("PARAM_LABEL", label);
		intent.putExtra(PARAM_TYPE, type);
		if (face_detection_data_normal!=null) {
			intent.putExtra(PARAM_FACE_DETECTION_DATA_NORMAL, face_detection_data_normal);
		}
		that.startPluginActivityForResult(intent,requestCode);
	}

	
	private int type;
	
	private FACE_DETECTION_DATA face_data_normal;

	@Override
	protected void initData() {
		// A missing type falls back to TYPE_LOGIN.
		type=getIntent().getIntExtra(PARAM_TYPE, TYPE_LOGIN);
		// When registration is opened with prior detection data, afterPreviewStarted goes straight
		// to the second shot.
		if (type==TYPE_REGISTER) {
			face_data_normal = (FACE_DETECTION_DATA)getIntent().getSerializableExtra(PARAM_FACE_DETECTION_DATA_NORMAL);
		}
	}

	private View camera_preview_bottomcover;
	
	@Override
	protected void initView() {	
		super.initView();
		
		// 模拟相机预览界面的遮罩效果
		camera_preview_bottomcover = findViewById(R.id.camera_preview_bottomcover);
		camera_preview_bottomcover.setVisibility(View.INVISIBLE);
		int screenWidth = DisplayUtils.getScreenWidth(that);
		// The preview area is taken as 1.25 × screen width tall, and the cover fills the screen
		// below it; a width of 1080 gives a 1350 px preview, so the cover starts at y = 1350.
		int camera_Height=(int) (screenWidth * 1.25f);
		int marginTop = 0 + camera_Height;
		int portraitHeight = DisplayUtils.getScreenHeight(that) - camera_Height;
		ViewLayoutUtils.setMargins(that, camera_preview_bottomcover, 0, marginTop, screenWidth, portraitHeight);
		
		tvLoading.setVisibility(View.VISIBLE);
		
		// 人脸框
		Rect ivFaceMargin = new Rect();
		int ivFace_H = (int) (DisplayUtils.getScreenWidth(that) * 0.9f);
		int ivFace_W = (int) (DisplayUtils.getScreenWidth(that) * 1.0f);
		// The frame gets 0.9 × and 1.0 × screen width as its last two sizes and is centred in the
		// preview area; at width 1080 that is 972 and 1080, with left 54 and top (1350 - 1080) / 2
		// = 135.
		ivFaceMargin.top = (camera_Height - ivFace_W)/2;
		ivFaceMargin.left = (DisplayUtils.getScreenWidth(that) - ivFace_H)/2;
		View ivFace = findViewById(R.id.ivFace);
		ViewLayoutUtils.setMargins(that, ivFace, ivFaceMargin.left, ivFaceMargin.top, ivFace_H, ivFace_W);
		ivFace.setVisibility(View.VISIBLE);
		
		// 笑脸框
		Rect ivSmileMargin = new Rect();
		int ivSmile_H = (int) (DisplayUtils.getScreenWidth(that) * 0.2f);
		int ivSmile_W = (int) (DisplayUtils.getScreenWidth(that) * 0.2f);
		ivSmileMargin.left = (DisplayUtils.getScreenWidth(that) - ivSmile_H)/2;
		// The smile marker is a square 0.2 × width on each side, centred horizontally, with its
		// top at 75% of the face frame's bottom edge; at width 1080 that is 216 px, left 432, top
		// (135 + 1080) × 0.75 = 911.
		ivSmileMargin.top = (int) ((ivFaceMargin.top + ivFace_W)*0.75f);
		View ivSmile = findViewById(R.id.ivSmile);
		ViewLayoutUtils.setMargins(that, ivSmile, ivSmileMargin.left, ivSmileMargin.top, ivSmile_H, ivSmile_W);
	}
	
	@Override
	protected boolean isEanbleTakingPhotoNow(
			boolean isAutoTake) {
		// Login and verification accept only automatic shots, and update accepts any.
		switch (type) {
		case TYPE_LOGIN:
			return isAutoTake;
		case TYPE_UPDATE:
			return true;
		case TYPE_FACE_VERIFICATION:
			return isAutoTake;
		// Registration allows automatic shots only while it has no prior data and no background
		// detection is running, and manual shots only once the data exists; this splits it into an
		// automatic first stage and a manual second stage.
		case TYPE_REGISTER:
			if (isAutoTake) {
				// 一直自动检测人脸
				if (face_data_normal==null&&!face_data_normal_checking) {
					return true;
				}
			}else{
				if (face_data_normal!=null) {
					return true;
				}
			}
			break;
		}
		
		// Reached by registration when neither case applies, and by any unknown type.
		return false;
	}

	@Override
	protected boolean isUseFrontCamera() {
		return true;
	}

	@Override
	protected boolean isUseAutoTakePhoto() {
		return true;
	}

	@Override
	protected int getMaxSidePixels() {
		// Registration and update get a 400 px side, login and verification 200.
		return type!=TYPE_LOGIN&&type!=TYPE_FACE_VERIFICATION ? MAX_SIDE_PIXELS_forface : MAX_SIDE_PIXELS_forface_login;
	}

	@Override
	protected Camera.Size getRawPictureSize() {
		// This is the same bestSize that adjustPreviewViewLayout sets on the preview, so the
		// picture and the preview share one size.
		initializeBestSize();
		return bestSize;
	}

	@Override
	protected void adjustPreviewViewLayout() {
		initializeBestSize();
		// If bestSize stays null, the preview keeps its default size and layout.
		if (bestSize!=null) {
			parameters.setPreviewSize(bestSize.width, bestSize.height);
			// Height and width are passed swapped relative to the camera size.
			ViewLayoutUtils.setMargins(that, findViewById(R.id.camera_preview), 0, 0, bestSize.height, bestSize.width);
		}
	}

	@Override
	protected void afterPreviewStarted() {
		ViewTextUtils.setTextView(tvLoading,
				type!=TYPE_LOGIN&&type!=TYPE_FACE_VERIFICATION ? text_init_camera_facedetection : text_init_camera_facelogin);
		camera_preview_bottomcover.setVisibility(View.VISIBLE);
		layout_bottom.setVisibility(View.VISIBLE);
		if (face_data_normal!=null) {
			afterNormalFaceDetected(face_data_normal);
		}
	}
	
	/** 正在后台检测的标识 */
	boolean face_data_normal_checking=false;
	
	/**
	 * Returns true when the base activity should trigger another shot, and false once a result has
	 * been set and the activity finished. A registration first-stage shot that reaches background
	 * detection also returns true, but the checking flag it leaves set holds off automatic shots.
	 */
	@Override
	protected boolean processBitmap(boolean isAutoTake, Bitmap smallBitmap) {
		boolean retValNeedTrigger=true;
		Bitmap bitmap_small=null;
		
		try {
			// 保存Bitmap
			String prefix="face_";
			// Registration first-stage files get their own prefix, so they are kept apart from the
			// second shot's files.
			if (type==TYPE_REGISTER&&face_data_normal==null) {
				prefix = "face_normal_";
				
			}

			/////////////////////////////////////////////////////////////////////////////////  检测人脸

			// 正在后台检测的标识
			if (type==TYPE_REGISTER&&face_data_normal==null&&!face_data_normal_checking) {
				face_data_normal_checking=true;
			}
			
			// 下面是识别是否是人脸,若有问题则还应重新拍摄
			Rect candidateRect = null;
			String prompt = null;
			{
				PointF center = new PointF();
				// center receives the eyes' midpoint with x mirrored, while the returned rectangle
				// uses the bitmap's own x.
				candidateRect = detectFace(that,smallBitmap, center, true);

				int swl = 0, swr = 0;
				// The eye midpoint must have x within ±12% of the width around the centre and y
				// within 0.4 × width ± 0.13 × height; for a 200 × 250 bitmap, x must lie in
				// 76..124 and y in 48..112.
				swl = smallBitmap.getWidth() / 2 - (int) (smallBitmap.getWidth() * 0.12f);
				swr = smallBitmap.getWidth() / 2 + (int) (smallBitmap.getWidth() * 0.12f);
				// 眼睛中点纵坐标的允许范围
				int sh = (int) (smallBitmap.getWidth() * 0.4f) - (int) (smallBitmap.getHeight() * 0.13f);
				int shmax = (int) (smallBitmap.getWidth() * 0.4f) + (int) (smallBitmap.getHeight() * 0.13f);
				if (candidateRect != null) {
					if (center.x < swl) {
						prompt = "请朝右一点:)";
						candidateRect = null;
					} else if (center.x > swr) {
						prompt = "请朝左一点:)";
						candidateRect = null;
					} else if (center.y < sh) {
						prompt = "请把手机上移一点:)";
						candidateRect = null;
					} else if (center.y > shmax) {
						prompt = "请把手机下移一点:)";
						candidateRect = null;
					} else if (candidateRect.top > smallBitmap.getHeight() / 2 || candidateRect.left > smallBitmap.getWidth() / 2) {
						candidateRect = null;
						if (!isAutoTake) {
							prompt = "重拍一张吧，刚才不够帅";
						}
					}
				} else {
					if (!isAutoTake) {
						prompt = "请重新拍摄";
					}
				}
			}

			// A rejection clears the checking flag so the next automatic shot can run, and returns
			// true to ask for another shot.
			if (candidateRect==null) {
				if (!StringUtils.isEmpty(prompt)) {
					ToastUtils.showToast(that, prompt);
				}

				if (type==TYPE_REGISTER&&face_data_normal==null) {
					if (face_data_normal_checking) {
						face_data_normal_checking=false;
					}
				}
				
				return true;
			}
			
			// Expands the box equally on all sides by its smallest margin to the bitmap edges
			// before cropping.
			fixRect(smallBitmap.getWidth(), smallBitmap.getHeight(), candidateRect);
			bitmap_small = Bitmap.createBitmap(smallBitmap, candidateRect.left, candidateRect.top, candidateRect.width(),
					candidateRect.height(), null, true);
			
			// 图像参数的验证
			if (hasBrightnessParam() || hasSharpnessParam() || hasColorPercentParam()) {
				int width = bitmap_small.getWidth();
				int height = bitmap_small.getHeight();
				final int[] pixels = new int[width * height];
				bitmap_small.getPixels(pixels, 0, width, 0, 0, width, height);
				
				// 亮度
				if (hasBrightnessParam() && !checkBrightness(ImageMetrics.averageBrightness(width, height, pixels))) {
					prompt = "光线太暗了,换个地方试一下？";
					candidateRect=null;
				}
				
				// 清晰度
				if (candidateRect!=null&&hasSharpnessParam() && !checkSharpness(ImageMetrics.edgeThreshold(width, height, pixels))) {
					prompt = !isAutoTake ? "拍摄不够清晰，请重试 :(" : prompt;
					candidateRect=null;
				}
				
				// 颜色比例
				if (candidateRect!=null&&hasColorPercentParam() && !checkColorPercent(ImageMetrics.darkPixelRatio(width, height, pixels))) {
					prompt = !isAutoTake ? "请重拍 :(" : prompt;
					candidateRect=null;
				}
			}	
			
			if (candidateRect==null) {
				if (!StringUtils.isEmpty(prompt)) {
					ToastUtils.showToast(that, prompt);
				}

				if (type==TYPE_REGISTER&&face_data_normal==null) {
					if (face_data_normal_checking) {
						face_data_normal_checking=false;
					}
				}
				
				return true;	//需要重新拍摄
			}
			
			
			/////////////////////////////////////////////////////////////////////////////////  保存图片
			String path_final = BitmapUtils.saveBitmap(smallBitmap, AuthHelper.getInstance().getWorkDirPath(), 100, prefix+"final.jpg");
			String path_final_small = null;
			if (bitmap_small!=null) {
				path_final_small = BitmapUtils.saveBitmap(bitmap_small, AuthHelper.getInstance().getWorkDirPath(), 100, prefix+"final_small.jpg");
			}

			if (StringUtils.isEmpty(path_final)||bitmap_small!=null&&StringUtils.isEmpty(path_final_small)) {
				if (type==TYPE_REGISTER&&face_data_normal==null) {
					if (face_data_normal_checking) {
						face_data_normal_checking=false;
					}
				}
				ToastUtils.showToast(that, "写文件失败：(");
				return true;
			}
			
			
			/////////////////////////////////////////////////////////////////////////////////  返回处理
			if (type==TYPE_LOGIN||type==TYPE_UPDATE||type==TYPE_FACE_VERIFICATION||(type==TYPE_REGISTER&&face_data_normal!=null)) {
				// 两头都保存好了图片，就返回吧
				retValNeedTrigger=false;
				// Login, update, verification and registration's second stage finish here with
				// both paths; the detection data and target type are added only when
				// face_data_normal exists.
				Intent intent = new DLIntent();
				intent.putExtra("PARAM_FINAL_FILEPATH", path_final);
				intent.putExtra("PARAM_FINAL_SMALL_FILEPATH", path_final_small);
				if (face_data_normal!=null) {
					intent.putExtra(PARAM_FACE_DETECTION_DATA_NORMAL, face_data_normal);
					intent.putExtra(PARAM_FACE_TARGET_TYPE, face_target_type);
				}
				that.setResult(RESULT_OK, intent);
				finish();
			}else if (type==TYPE_REGISTER) {
				// 调用接口，在后台进行人脸检测
				Register02_FACE_Activity.doFaceDetection_bg(that, null, path_final, path_final_small, "", "", new FaceDetectCallback(this));
				// The checking flag stays set, so while the background detection runs, further
				// automatic shots are refused even though another shot is requested.
				retValNeedTrigger=true;
			}else{
				// An unknown type throws here and lands in the catch below, which shows it as a
				// failure toast.
				throw new IllegalStateException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed first-stage shot also resets the background flag so automatic shooting can retry.
			if (type==TYPE_REGISTER&&face_data_normal==null) {
				face_data_normal_checking=false;
			}
			ToastUtils.showToast(that, "拍照失败:( "+e.toString());
		}finally{
			// Only the crop made here is recycled; smallBitmap is left to the caller.
			if (bitmap_small!=null&&!bitmap_small.isRecycled()) {
				bitmap_small.recycle();
			}
		}

		return retValNeedTrigger;
	}

	/**
	 * Moves registration to its second stage: once face_data_normal is set, isEanbleTakingPhotoNow
	 * refuses automatic shots and allows manual ones. The next accepted shot then returns this
	 * data and the chosen expression.
	 */
	final void afterNormalFaceDetected(FACE_DETECTION_DATA face_detection_data_normal) {
		this.face_data_normal = face_detection_data_normal;
		this.face_target_type = SmileChecker.defaultExpression(face_data_normal);
		// 更改显示文字
		tvLoading.setText(SmileChecker.expressionPrompt(face_target_type)+",然后点击拍摄");
		// Starts the prompt flashing with a count of 6 and a 500 ms delay.
		twinkleShowLoadingText(6, 500);
		// 激活“点击拍摄”按钮
		findViewById(R.id.btCapture).setEnabled(true);
		new SoundPlayer(that).play(R.raw.smile);
	}

	/**
	 * Target expression chosen from the first-stage data.
	 */
	String face_target_type="";
	
	/** 让提示文字闪动几下。duration的单位是毫秒。 */
	final void twinkleShowLoadingText(final int twinklecount,int duration){
		// A Handler built with no arguments posts to the calling thread's looper, so this must be
		// called from a thread that has one; the first step runs after duration ms.
		Handler handler = new Handler();
		handler.postDelayed(new SmileAnimationTask(this, twinklecount, duration), duration);
	}
	
	private boolean hasBrightnessParam(){
		return AuthHelper.getInstance().getVerifyState().configMap.has(CONF_FACE_Brightness);
	}
	private boolean checkBrightness(int valueFromCamera){
		// Passes when the key is absent or the measured average brightness is strictly above the
		// configured integer.
		return !hasBrightnessParam()||valueFromCamera>JsonUtils.getInt(AuthHelper.getInstance().getVerifyState().configMap, CONF_FACE_Brightness);
	}
	private static final String CONF_FACE_Brightness = "FACE_Brightness";
	
	
	private boolean hasSharpnessParam(){
		return AuthHelper.getInstance().getVerifyState().configMap.has(CONF_FACE_Sharpness);
	}
	private boolean checkSharpness(int valueFromCamera){
		return !hasSharpnessParam()||valueFromCamera>JsonUtils.getInt(AuthHelper.getInstance().getVerifyState().configMap, CONF_FACE_Sharpness);
	}
	private static final String CONF_FACE_Sharpness = "FACE_Sharpness";
	
	private boolean hasColorPercentParam(){
		return AuthHelper.getInstance().getVerifyState().configMap.has(CONF_FACE_ColorPercent);
	}
	private boolean checkColorPercent(double valueFromCamera){
		// Compared as a double, so a ratio equal to the configured value fails.
		return !hasColorPercentParam()||valueFromCamera>JsonUtils.getDouble(AuthHelper.getInstance().getVerifyState().configMap, CONF_FACE_ColorPercent);
	}
	private static final String CONF_FACE_ColorPercent = "FACE_ColorPercent";
	
	/**
	 * @param eyes_mid_point [输出参数] Optional.
	 */
	public static Rect detectFace(Activity that, Bitmap bitmap,PointF eyes_mid_point,boolean mirrowHorizontal) {
		// Android's FaceDetector works only on RGB_565 bitmaps, so detection runs on a copy that
		// is recycled in finally, and the input bitmap is left as it is.
		Bitmap bitmapForDetection = bitmap.copy(Bitmap.Config.RGB_565, true);
		
		try {
			Rect face = null;
			// Detect the face
			FaceDetector detector = new FaceDetector(bitmapForDetection.getWidth(),
					bitmapForDetection.getHeight(), 1);
			FaceDetector.Face[] facesArray = new FaceDetector.Face[1];
			int results = detector.findFaces(bitmapForDetection, facesArray);
			if (results > 0) {
				FaceDetector.Face candidate = facesArray[0];
				if (candidate.confidence() > 0.4f) { // 此处是阀值LEVEL
					// With a null argument a local point is used, so the caller still gets the
					// rectangle but no midpoint.
					if (eyes_mid_point==null) {
						eyes_mid_point=new PointF();
					}
					
					candidate.getMidPoint(eyes_mid_point);
					// The crop below is taken from the bitmap as it is, so it uses the unmirrored x.
					float eyes_x = eyes_mid_point.x;
					if (mirrowHorizontal) {
						eyes_mid_point.x=(bitmapForDetection.getWidth()-eyes_mid_point.x);
					}
					float distance = candidate.eyesDistance(); // 可以调整取值
																// 合适 即可
					if (distance > (int) (bitmap.getWidth() * 0.333333f)) {
						// 出错
						ToastUtils.showToast(that, "您离摄像头太近了，请稍稍隔远一点。");
						// Eyes farther apart than a third of the bitmap width count as too close:
						// a toast is shown here and null is returned, so processBitmap treats it
						// as finding no face.
						return null;
					}
					
					// 取值
					face = new Rect((int) (eyes_x-distance),(int) (eyes_mid_point.y-1.2f*distance),
																		(int) (eyes_x+distance),(int) (eyes_mid_point.y+1.5f*distance));
					// 判断是否检测左出边界
					if (face.left <= 0) {
						// The box spans one eye distance on each side of the eyes, and from 1.2
						// distances above them to 1.5 below; eyes at (100, 90) with distance 30
						// give (70, 54, 130, 135). Only left and top are clamped here.
						face.left = 0;
					}
					if (face.top <= 0) {
						face.top = 0;
					}
				}
			}
			return face;
		} finally {
			if (bitmapForDetection != null) {
				bitmapForDetection.recycle();
			}
		}
	}

	
	/** 把矩形四边同时向外扩展几个边距中的最小值。注意，输入的宽（w）和高（h）是指图片的宽和高。 */
	private void fixRect(int w,int h,Rect r){
		// Holds the margins to the top, left, right and bottom edges, and sorting puts the
		// smallest first. For a 200 × 250 bitmap and the box (70, 54, 130, 135), the margins are
		// 54, 70, 70 and 115, giving (16, 0, 184, 189). A negative margin, from an edge outside
		// the bitmap, shrinks the box on all sides instead.
		int[] ia=new int[]{r.top,r.left,w-r.right,h-r.bottom};
		Arrays.sort(ia);
		
		r.left-=ia[0];
		r.top-=ia[0];
		r.right+=ia[0];
		r.bottom+=ia[0];
	}

}
