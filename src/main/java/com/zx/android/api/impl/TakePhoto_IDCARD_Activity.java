/*
 * Captures one side of an ID card with the back camera and returns it. adjustPreviewViewLayout
 * sizes the preview from bestSize and draws a cut-out centred along its long side, its height
 * 0.62916666 of the short side. processBitmap crops the matching band from the picture, makes a
 * 500 px wide copy, saves both, returns their paths and finishes. The boolean from open only picks
 * the front_ or back_ file prefix.
 */
package com.zx.android.api.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import evbevik.io.StringUtils;
import evbevik.framework.android.display.DisplayUtils;
import evbevik.framework.util.BitmapUtils;
import evbevik.framework.util.ToastUtils;
import evbevik.framework.util.ViewLayoutUtils;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.utils.LOG;
import com.zx.android.api.impl.ui.MaskView;

public class TakePhoto_IDCARD_Activity extends AbstractTakePhotoActivity {

	public static final String PARAM_FORIDCARDDETECTION="PARAM_FORIDCARDDETECTION";
	public static final String PARAM_FORIDCARDDETECTION_ifOrIb="PARAM_FORIDCARDDETECTION_ifOrIb";

	public static void open(DLBasePluginActivity that,boolean ifOrIb,String label,int requestCode){
		DLIntent intent = new DLIntent(that.getPackageName(),TakePhoto_IDCARD_Activity.class);
		intent.putExtra("PARAM_LABEL", label);
		intent.putExtra(PARAM_FORIDCARDDETECTION_ifOrIb, ifOrIb);
		that.startPluginActivityForResult(intent,requestCode);
	}

	private boolean forIDCardDetection_ifOrIb;

	@Override
	protected void initData() {
		// A missing value reads as false, giving the back_ prefix.
		forIDCardDetection_ifOrIb = getIntent().getBooleanExtra(PARAM_FORIDCARDDETECTION_ifOrIb, false);
	}

	private float idcard_hwRate = 0.62916666f;

	@Override
	protected void adjustPreviewViewLayout() {
		// The screen gives the defaults, height first; when bestSize exists, the camera size
		// replaces both and the preview view gets them swapped.
		int w = DisplayUtils.getScreenHeight(that);
		int h = DisplayUtils.getScreenWidth(that);
		
		initializeBestSize();
		if (bestSize!=null) {
			parameters.setPreviewSize(bestSize.width, bestSize.height);
			w = bestSize.width;
			h = bestSize.height;
			ViewLayoutUtils.setMargins(that, findViewById(R.id.camera_preview), 0, 0, h, w);
		}
		
		// 取景区效果
		int cutout_h = (int) (idcard_hwRate*h);
		int cutout_top = (w-cutout_h)/2;
		LOG.i(TAG, "mask:("+cutout_top+",0,"+h+","+cutout_h+")");
		
		MaskView mv = (MaskView) findViewById(R.id.camera_preview_frame);
		mv.setCutout(new Rect(0,cutout_top,0+h,cutout_h+cutout_top));
		mv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void afterPreviewStarted() {
		layout_bottom.setVisibility(View.VISIBLE);
		Toast t=Toast.makeText(that, "请把身份证放入取景框内，完成对焦之后拍照", Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	protected boolean isEanbleTakingPhotoNow(boolean isAutoTake) {
		return true;
	}

	@Override
	protected boolean isUseFrontCamera() {
		return false;
	}
	
	public static final String TAG = "TakePhoto_IDCARD_Activity";

	@Override
	protected boolean processBitmap(boolean isAutoTake, Bitmap bitmap) {
		// 返回 true 表示需要重新拍摄
		boolean needTrigger=true;
		
		Bitmap bitmap_small=null;
		
		try {
			// 保存Bitmap
			String prefix="back_";
			if (forIDCardDetection_ifOrIb) {
				prefix = "front_";
			}
			String path,path_small=null;
			// The same proportion of the picture's width is used, plus 10 px above and below; a
			// 1080 × 1920 bitmap gives a band 679 high at 620, cropped from y = 610 with height
			// 699. If the band starts less than 10 px from the top, createBitmap throws and the
			// catch asks for another shot.
			int idcard_hw = (int) (bitmap.getWidth()*idcard_hwRate);
			int idcard_vertical = (bitmap.getHeight() - idcard_hw)/2;
			
			LOG.i(TAG, "final card:("+idcard_vertical+",0,"+bitmap.getWidth()+","+idcard_hw+")");
			Bitmap bitmap_card = Bitmap.createBitmap(bitmap, 0,idcard_vertical-10,bitmap.getWidth(),idcard_hw+20, null, true);
			// The input bitmap is recycled here, so the caller must not use it after
			// processBitmap.
			bitmap.recycle();
			// Keeps the aspect ratio: 1080 × 699 becomes 500 × 323.
			bitmap_small = Bitmap.createScaledBitmap(bitmap_card, MAX_SIDE_PIXELS_foridcard,(int)(MAX_SIDE_PIXELS_foridcard * (bitmap_card.getHeight()/(bitmap_card.getWidth()*1.0f))),true);
			path = BitmapUtils.saveBitmap(bitmap_card, AuthHelper.getInstance().getWorkDirPath(),100, prefix+"final.jpg");
			if (bitmap_small!=null) {
				// The small copy is saved at quality 95 and the full crop at 100.
				path_small = BitmapUtils.saveBitmap(bitmap_small, AuthHelper.getInstance().getWorkDirPath(),95, prefix+"final_small.jpg");
			}
			
			if (StringUtils.isEmpty(path)||bitmap_small!=null&&StringUtils.isEmpty(path_small)) {
				ToastUtils.showToast(that, "保存图片失败:(");
				needTrigger=true;
			}else{
				needTrigger=false;
				Intent intent = new Intent();
				intent.putExtra("PARAM_FINAL_FILEPATH", path);
				intent.putExtra("PARAM_FINAL_SMALL_FILEPATH", path_small);
				that.setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			// An exception shows no message; returning true just asks for another shot.
			needTrigger=true;
			e.printStackTrace();
		}finally{
			if (bitmap_small!=null&&!bitmap_small.isRecycled()) {
				bitmap_small.recycle();
			}
		}

		return needTrigger;
	}

	@Override
	protected int getMaxSidePixels() {
		return Integer.MAX_VALUE;	//不缩放的  在处理图片的最后缩放的
	}
	
	/** 身份证小图缩放后的宽度 */
	public static final int MAX_SIDE_PIXELS_foridcard = 500;

	@Override
	protected boolean isContinuationTakePhoto() {
		return false;
	}

	@Override
	protected Camera.Size getRawPictureSize() {
		// Picture and preview share bestSize, so the crop proportions match the cut-out drawn on
		// the preview.
		initializeBestSize();
		return bestSize;
	}
}
