/*
 * Runs a portrait camera screen that a subclass customises. It opens a camera, configures it,
 * previews into a SurfaceView and turns each JPEG capture into a scaled, rotated bitmap for
 * processBitmap. The subclass supplies the size limit, layout, bitmap handling, camera choice and
 * whether a shot is allowed now. The camera, parameters, bestSize and startPreviewTimeMS fields
 * are shared by these steps. camera must be opened before initCamera runs, and initCamera fills
 * parameters before initializeBestSize or changeExposureCompensation can read it.
 */
package com.zx.android.api.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import evbevik.framework.android.display.DisplayUtils;
import evbevik.framework.android.ui.TitleBar;
import evbevik.framework.android.ui.ViewTextUtils;
import evbevik.framework.util.ViewSizeUtils;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.zx.android.api.impl.media.SoundPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTakePhotoActivity extends DLBasePluginActivity {
	public final static String PARAM_FINAL_FILEPATH = "PARAM_FINAL_FILEPATH";
	public final static String PARAM_FINAL_SMALL_FILEPATH = "PARAM_FINAL_SMALL_FILEPATH";
	public final static String PARAM_LABEL = "PARAM_LABEL";

	private static final String TAG = "AbstractTakePhotoActivity";

	public static boolean isUseSSFaceLib = false;

	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected Parameters parameters;
	protected Size bestSize;
	protected TextView tvLoading;
	protected View layout_bottom;

	ShakeDetector accleerometerHelper;

	/**
	 * Message codes 0, 1 and 2 on this handler are cleared in onDestroy and takePhoto.
	 */
	CameraHandler handler = new CameraHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_takephoto);

		initData();

		initView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so none reach the handler after the activity is gone.
		handler.removeMessages(0);
		handler.removeMessages(1);
		if (accleerometerHelper != null && accleerometerHelper.isStarted()) {
			handler.removeMessages(2);
			accleerometerHelper.stop();
			accleerometerHelper = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The activity finishes whenever it stops being visible, so returning to it always starts
		// a fresh camera session.
		finish();
	}

	private void playBeepSound() {
		new SoundPlayer(that).play(R.raw.beep);
	}

	/**
	 * data is the JPEG the camera delivers, since initCamera sets the picture format to JPEG. Only
	 * manual shots beep. A manual shot also clears messages 0 and 1 when isContinuationTakePhoto
	 * returns false.
	 */
	final void takePhoto(final boolean isAutoTake, byte[] data) {
		if (!isAutoTake) {
			playBeepSound();
		}

		if (!isAutoTake && !isContinuationTakePhoto()) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}
		Bitmap btp = null;
		Bitmap btpResized = null;
		Bitmap btpFinal = null;
		// 出现异常时同样恢复预览
		boolean needResume = true;

		try {
			// If the bytes cannot be decoded, btp is null and getWidth throws. The catch below
			// swallows this, and needResume is still true, so the preview resumes.
			btp = BitmapFactory.decodeByteArray(data, 0, data.length);
			int currentWidth = btp.getWidth();
			
			int currentHeight = btp.getHeight();
			int MAX_SIDE_PIXELS = getMaxSidePixels();

			// 长边不超过最大像素
			MAX_SIDE_PIXELS = Math.max(currentWidth, currentHeight) > MAX_SIDE_PIXELS ? MAX_SIDE_PIXELS
					: Math.max(currentWidth, currentHeight);
			
			int newWidth;
			int newHeight;
			if (currentWidth > currentHeight) {
				newWidth = MAX_SIDE_PIXELS;
				newHeight = newWidth * currentHeight / currentWidth;
			} else {
				newHeight = MAX_SIDE_PIXELS;
				newWidth = newHeight * currentWidth / currentHeight;
			}
			// Odd sizes are rounded up by one pixel, so 1280x959 becomes 1280x960. This can shift
			// the aspect ratio by a pixel.
			if (!isUseSSFaceLib) {
				//必须是偶数
				if (newWidth % 2 != 0) {
					newWidth++;
				}
				if (newHeight % 2 != 0) {
					newHeight++;
				}
			}

			// When no scaling is needed, btpResized is the same object as btp. The isRecycled
			// checks below keep it from being recycled twice.
			if (newWidth != currentWidth || newHeight != currentHeight) {
				btpResized = Bitmap.createScaledBitmap(btp, newWidth, newHeight, true);
				// 回收
				btp.recycle();
				btp = null;
			} else {
				btpResized = btp;
			}

			Matrix matrix = new Matrix();
			if (isUseFrontCamera()) {
				matrix.setRotate(-90);
			} else {
				matrix.setRotate(90);
			}
			// A rotation of plus or minus 90 swaps the axes, so a 1280x960 input yields a 960x1280
			// portrait bitmap.
			btpFinal = Bitmap.createBitmap(btpResized, 0, 0, newWidth, newHeight, matrix, true);
			// processBitmap's return value decides whether the preview resumes. The bitmap it
			// receives is recycled as soon as it returns, so it must not keep a reference.
			needResume = processBitmap(isAutoTake, btpFinal);

			if (btpFinal != null && !btpFinal.isRecycled()) {
				btpFinal.recycle();
				btpFinal = null;
			}
			if (btp != null && !btp.isRecycled()) {
				btp.recycle();
				btp = null;
			}
			if (btpResized != null && !btpResized.isRecycled()) {
				btpResized.recycle();
				btpResized = null;
			}

		} catch (Exception e) {
			// 拍照处理异常时忽略，仍然恢复预览
		}finally{
			// This repeats the cleanup for the exception path. The null and isRecycled checks make
			// a second pass do nothing.
			if (btp != null && !btp.isRecycled()) {
				btp.recycle();
				btp = null;
			}
			if (btpResized != null && !btpResized.isRecycled()) {
				btpResized.recycle();
				btpResized = null;
			}
			if (btpFinal != null && !btpFinal.isRecycled()) {
				btpFinal.recycle();
				btpFinal = null;
			}
			if (needResume) {
				// 延迟200毫秒再恢复预览
				new Handler().postDelayed(new ResumePreviewRunnable(this), 200);
			}

		}
	}

	protected abstract int getMaxSidePixels();

	protected abstract void adjustPreviewViewLayout();

	protected abstract boolean processBitmap(final boolean isAutoTake,
			final Bitmap bitmap);

	/**
	 * Without a subclass override, getRawPictureSize returns null and the camera keeps its default
	 * picture size. Any changes adjustPreviewViewLayout makes to parameters take effect through
	 * the setParameters call below.
	 */
	final void initCamera() {
		parameters = camera.getParameters();

		Size pictureSize = getRawPictureSize();

		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width,
					pictureSize.height);
		}
		
		adjustPreviewViewLayout();
		
		//设置图片格式
		parameters.setPictureFormat(ImageFormat.JPEG);
		
		parameters.set("orientation", "portrait"); 
		if(parameters.getSupportedFlashModes()!=null&&parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF))   
		{   //关闭闪光灯
		       parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);   
		}  
		
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))   
		{      
		       parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);   
		}  
		
		setCameraDispalyOrientation(parameters, camera);

		camera.setParameters(parameters);
		
		// 延迟500毫秒后开始预览
		new Handler().postDelayed(new StartPreviewRunnable(this), 500);

	}

	/**
	 * On SDK 8 and later, the preview is rotated by calling setDisplayOrientation(90) on the
	 * camera through reflection, so parameters is not used. On older SDKs, the rotation is written
	 * into parameters, which initCamera applies afterwards. Reflection failures are printed and
	 * ignored.
	 */
	protected void setCameraDispalyOrientation(Parameters parameters, Camera camera) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			try {
				Method m = camera.getClass().getMethod("setDisplayOrientation",
						int.class);
				if (m != null) {
					m.invoke(camera, 90);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			parameters.setRotation(90);
		}
	}

	protected void tryTakePhoto(boolean isAutoTake) {
		// 距离开始预览不足1秒时不拍照
		if (System.currentTimeMillis() - startPreviewTimeMS < 1000) {
			return;
		}

		if (isFinishing()) {
			return;
		}
		// The guards run from cheapest to most specific. Auto shots also need auto-capture enabled
		// and are skipped while the shake detector reports movement.
		if (isAutoTake && !isUseAutoTakePhoto()) {
			return;
		}
		if (!isEanbleTakingPhotoNow(isAutoTake)) {
			return;
		}
		if (isAutoTake && accleerometerHelper !=null && accleerometerHelper.isStarted() && accleerometerHelper.isShaking()) {
			return;
		}
		try {
			camera.takePicture(null, null, new TakePictureCallback(this, isAutoTake));
		} catch (Exception e) {
			// 拍照失败时忽略
		}

	}

	protected abstract boolean isUseFrontCamera();

	/**
	 * With the default of true, a manual shot leaves handler messages 0 and 1 queued.
	 */
	protected boolean isContinuationTakePhoto() {
		return true;
	}

	protected boolean isUseAutoTakePhoto() {
		return false;
	}

	protected abstract void initData();

	protected abstract boolean isEanbleTakingPhotoNow(boolean isAutoTake);

	protected void initView() {
		new TitleBar(that).setShowBack(true).setLeftText("").render();
		initView_Camera((SurfaceView) findViewById(R.id.camera_preview));

		tvLoading = (TextView) findViewById(R.id.tvLoading);
		ViewTextUtils.setTextView(tvLoading, "正在初始化摄像头...");

		layout_bottom =  findViewById(R.id.layout_bottom);
		layout_bottom.setVisibility(View.INVISIBLE);
		View btCapture = layout_bottom.findViewById(R.id.btCapture);
		
		ViewSizeUtils.setSquareSize(this, btCapture, 0.2f, true);
		btCapture.setOnClickListener(new TakePhotoClickListener(this));

		findViewById(R.id.tvCancel).setOnClickListener(new BackClickListener(this));

	}

	protected AutoFocusCallback autoFocusCallback =new  AutoFocusListener(this);
	protected Camera camera;
	protected boolean initializedBestSize = false;
	
	/**
	 * This runs only once, even if no size matched and bestSize stays null. It requires parameters
	 * to be set. Candidate sizes must be supported for both preview and pictures. Camera sizes are
	 * landscape while the screen is measured in portrait, so a size's height is compared with the
	 * screen width. Four passes run in order of preference, and the first hit in each pass wins.
	 * On a 720x1280 screen, a 1280x720 size matches the first pass.
	 */
	protected void initializeBestSize() {
		if (initializedBestSize) {
			return;
		}
		List<Size> sizePrev = parameters.getSupportedPreviewSizes();
		List<Size> sizeResult = parameters.getSupportedPictureSizes();//可支持的照片分辨率  
		List<Size> sizeIntersection = new ArrayList<Size>();
		for (Size size : sizePrev) {
			for (Size size2 : sizeResult) {
				// The inner break keeps each preview size from being added more than once.
				if (size.equals(size2)) {
					sizeIntersection.add(size);
					break;
				}
			}
		}

		int width = DisplayUtils.getScreenWidth(that);// 屏幕宽度，竖屏
		int height = DisplayUtils.getScreenHeight(that);// 屏幕高度。竖屏

		for (Size size : sizeIntersection) {
			if (size.height == width && size.width <= height) {
				bestSize = size;
				break;
			}
		}
		if (bestSize == null) {
			for (Size size : sizeIntersection) {
				if (size.width == height && size.height <= width) {
					bestSize = size;
					break;
				}
			}
			if (bestSize == null) {
				for (Size size : sizeIntersection) {
					if (size.height == width) {
						bestSize = size;
						break;
					}
				}
				if (bestSize == null) {
					for (Size size : sizeIntersection) {
						if (size.width == height) {
							bestSize = size;
							break;
						}
					}
				}
			}
		}
		initializedBestSize = true;
	}

	protected Size getRawPictureSize() {
		return null;
	}

	protected void initView_Camera(SurfaceView sv) {
		surfaceView = sv;
		// SurfaceHolder是一个接口，其对象由SurfaceView通过getHolder()获得
		// Returns the SurfaceHolder that provides access and control over this
		// SurfaceView's underlying surface.
		surfaceHolder = surfaceView.getHolder();

		// Specify the type of surface.
		// 将其类型设置为SURFACE_TYPE_PUSH_BUFFERS，surface用到的数据由摄像头提供。
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		surfaceHolder.setKeepScreenOn(true);

		// SurfaceView可获得焦点
		surfaceView.setFocusable(true);
		surfaceView.setBackgroundColor(0x28);

		// 添加Surface回调
		surfaceHolder.addCallback(new SurfaceCallback(this));
	}

	/**
	 * Exposure moves one step towards max when isTaiQuan is true, otherwise towards min. For min
	 * -2, max 2 and current 2, stepping up returns false, while current 0 stepping down sets -1.
	 * On failure the old value is restored only in parameters, not sent to the camera.
	 */
	protected boolean changeExposureCompensation(boolean isTaiQuan) {
		int min = parameters.getMinExposureCompensation();
		int max = parameters.getMaxExposureCompensation();
		int current = parameters.getExposureCompensation();
		int final_value = current;

		if (isTaiQuan) {
			if (current == max) {
				return false;
			} else {
				final_value = current + 1;
			}
		} else {
			if (min == current) {
				return false;
			} else {
				final_value = current - 1;
			}
		}
		
		try {
			parameters.setExposureCompensation(final_value);
			camera.setParameters(parameters);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				parameters.setExposureCompensation(current);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		}
		
	}

	protected Camera openCamera() {
		// The front camera is searched only on SDK 9 or later. If none is found, this falls back
		// to Camera.open(), the default camera.
		if (isUseFrontCamera() && Build.VERSION.SDK_INT >= 9) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					return Camera.open(i);
				}
			}
		}
		return Camera.open();
	}

	/**
	 * -1 means the preview start time has not been recorded yet.
	 */
	long startPreviewTimeMS = -1;
	protected abstract void afterPreviewStarted();
}
