/*
 * A plugin activity that captures one side of an ID card through ScanManager and returns the saved
 * image paths to its caller. open starts it with a front/back flag and a request code. onCreate
 * reads the flag, sets up the full-screen camera preview and wires the scan callback and the back
 * button. preProcess downscales a captured bitmap, optionally checks it against colour, glare and
 * sharpness thresholds from the verify state's config map, saves a full and a small JPEG under the
 * work directory, and finishes with RESULT_OK and both paths. onStart opens the camera, and
 * stopping while the camera is open closes it and cancels the capture.
 */
package com.zx.android.api.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import evbevik.io.StringUtils;
import evbevik.framework.util.BitmapUtils;
import evbevik.framework.util.JsonUtils;
import evbevik.framework.util.ToastUtils;

import com.fenbelix.imaging.ImageMetrics;
import com.fenbelix.scancard.ScanManager;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;

import org.json.JSONObject;

public class TakePhoto_IDCARD_Activity_NEW
  extends DLBasePluginActivity
{
  /**
   * Optional keys in configMap. Each check runs only when its key is present, and a missing key
   * lets that check pass.
   */
  private static final String CONF_IDCardColorPercent = "IDCard_ColorPercent";
  private static final String CONF_IDCardExplosurePercent = "IDCard_ExplosurePercent";
  private static final String CONF_IDCardSharpness = "IDCard_Sharpness";
  public static final int RESULT_EXT_ERROR = 999;
  ScanManager scanManager = null;
  /**
   * null means the camera has not been tried or was closed, true means it is open, and false means
   * opening it failed.
   */
  private Boolean cameraOpened = null;
  private boolean forIDCardDetection_ifOrIb = false;
  
  /**
   * Passes when the measured ratio is strictly greater than the configured value.
   */
  private boolean checkColorPercent(double colorPercent)
  {
    if (hasColorPercentParam()) {
      return colorPercent > JsonUtils.getDouble(AuthHelper.getInstance().getVerifyState().configMap, CONF_IDCardColorPercent);
    }
    return true;
  }
  
  /**
   * Passes when the measured ratio is strictly less than the configured value.
   */
  private boolean checkExplosurePercent(double explosurePercent)
  {
    if (hasExplosurePercentParam()) {
      return explosurePercent < JsonUtils.getDouble(AuthHelper.getInstance().getVerifyState().configMap, CONF_IDCardExplosurePercent);
    }
    return true;
  }
  
  /**
   * Passes when the measured edge value is strictly greater than the configured integer.
   */
  private boolean checkSharpness(int sharpness)
  {
    if (hasSharpnessParam()) {
      return sharpness > JsonUtils.getInt(AuthHelper.getInstance().getVerifyState().configMap, CONF_IDCardSharpness);
    }
    return true;
  }
  
  private boolean hasColorPercentParam()
  {
    return AuthHelper.getInstance().getVerifyState().configMap.has(CONF_IDCardColorPercent);
  }
  
  private boolean hasExplosurePercentParam()
  {
    return AuthHelper.getInstance().getVerifyState().configMap.has(CONF_IDCardExplosurePercent);
  }
  
  private boolean hasSharpnessParam()
  {
    return AuthHelper.getInstance().getVerifyState().configMap.has(CONF_IDCardSharpness);
  }
  
  /**
   * true asks for the card front (files get the "front_" prefix) and false for the back.
   * requestCode comes back as the request code.
   */
  public static void open(DLBasePluginActivity that, boolean ifOrIb, int requestCode)
  {
    DLIntent intent = new DLIntent(that.getPackageName(), TakePhoto_IDCARD_Activity_NEW.class);
    intent.putExtra("PARAM_FORIDCARDDETECTION_ifOrIb", ifOrIb);
    that.startPluginActivityForResult(intent, requestCode);
  }
  
  /**
   * Returns true and finishes the activity with both paths when the image passes the checks and
   * both files save; otherwise it returns false and the camera screen stays open. The input bitmap
   * is recycled in every case, so the caller must not use it after this call.
   */
  final boolean preProcess(Bitmap bitmap)
  {
    Bitmap smallBitmap = null;
    String finalPath = null;
    String smallPath = null;
    String prefix;
    if (forIDCardDetection_ifOrIb) {
      prefix = "front_";
    } else {
      prefix = "back_";
    }
    float targetWidth = 500;
    boolean passed;
    try
    {
      // Scaled to 500 px wide with the aspect ratio kept. Example: a 2000x1200 capture gives 500 *
      // (1200 / 2000) = 300 px of height. The pixel checks run on this small copy.
      smallBitmap = Bitmap.createScaledBitmap(bitmap, 500,
          (int) (targetWidth * (bitmap.getHeight() / (bitmap.getWidth() * 1.0F))), true);
      if (!hasColorPercentParam() && !hasExplosurePercentParam() && !hasSharpnessParam())
      {
        passed = true;
      }
      else
      {
        // 按配置依次检查色彩、反光和清晰度
        int width = smallBitmap.getWidth();
        int height = smallBitmap.getHeight();
        int[] pixels = new int[width * height];
        smallBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Checks run in the order colour, glare, sharpness. The first one that fails shows its own
        // toast and clears passed, which skips the later checks.
        if (hasColorPercentParam() && !checkColorPercent(ImageMetrics.darkPixelRatio(width, height, pixels)))
        {
          ToastUtils.showToast(that, "请重新拍摄:(");
          passed = false;
        }
        else
        {
          passed = true;
        }
        if (passed && hasExplosurePercentParam() && !checkExplosurePercent(ImageMetrics.whitePixelRatio(width, height, pixels)))
        {
          ToastUtils.showToast(that, "反光的厉害，请重新拍摄:(");
          passed = false;
        }
        if (passed && hasSharpnessParam() && !checkSharpness(ImageMetrics.edgeThreshold(width, height, pixels)))
        {
          ToastUtils.showToast(that, "不够清晰，请重新拍摄:(");
          passed = false;
        }
      }
      if (passed)
      {
        // The full image is saved at quality 100 and the small one at 95. The front_/back_ prefix
        // keeps the two card sides from overwriting each other's files.
        finalPath = BitmapUtils.saveBitmap(bitmap, AuthHelper.getInstance().getWorkDirPath(), 100, prefix + "final.jpg");
        if (smallBitmap != null) {
          smallPath = BitmapUtils.saveBitmap(smallBitmap, AuthHelper.getInstance().getWorkDirPath(), 95, prefix + "final_small.jpg");
        } else {
          smallPath = null;
        }
        // An empty path from either save counts as a failure, even though the other file may
        // already be written.
        if (StringUtils.isEmpty(finalPath) || (smallBitmap != null && StringUtils.isEmpty(smallPath)))
        {
          ToastUtils.showToast(that, "保存图片失败:(");
          passed = false;
        }
      }
      else
      {
        smallPath = null;
      }
    }
    catch (Exception e)
    {
      // Any exception during scaling, measuring or saving rejects the photo without a toast.
      e.printStackTrace();
      passed = false;
    }
    finally
    {
      // Both bitmaps are recycled whether the photo passes, fails or throws.
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
      if (smallBitmap != null && !smallBitmap.isRecycled()) {
        smallBitmap.recycle();
      }
    }
    if (passed)
    {
      Intent intent = new Intent();
      intent.putExtra("PARAM_FINAL_FILEPATH", finalPath);
      intent.putExtra("PARAM_FINAL_SMALL_FILEPATH", smallPath);
      that.setResult(RESULT_OK, intent);
      finish();
    }
    return passed;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    that.requestWindowFeature(Window.FEATURE_NO_TITLE);
    that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    that.setContentView(R.layout.layout_takephoto_idcard_new);
    // If the extra is missing, the capture defaults to the front side.
    forIDCardDetection_ifOrIb = getIntent().getBooleanExtra("PARAM_FORIDCARDDETECTION_ifOrIb", true);
    scanManager = new ScanManager(that, (FrameLayout) findViewById(R.id.camera_preview));
    scanManager.setCardMargin(6);
    scanManager.scanManagerCallback = new IdCardScanCallback(this);
    findViewById(R.id.tvCancel).setOnClickListener(new IdCardBackClickListener(this));
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // The camera is opened on the first start, or when it is still marked open. If opening fails,
    // the activity ends with RESULT_EXT_ERROR (999).
    if ((this.cameraOpened == null) || (this.cameraOpened.booleanValue()))
    {
      this.cameraOpened = Boolean.valueOf(this.scanManager.openCamera(false));
      if (!this.cameraOpened.booleanValue())
      {
        setResult(RESULT_EXT_ERROR);
        finish();
      }
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    // Leaving the screen while the camera is open closes the camera, resets the state and finishes
    // with RESULT_CANCELED, so a stopped capture is never resumed.
    if ((this.cameraOpened != null) && (this.cameraOpened.booleanValue()))
    {
      this.scanManager.closeCamera();
      this.cameraOpened = null;
      setResult(RESULT_CANCELED);
      finish();
    }
  }
  
  /**
   * Builds a JSON envelope with the app id, secret, client uid and type "LIB_VERIFY" and hands it
   * to ClientVerifyRunnable on a new thread. The method returns at once and gives no result to its
   * caller.
   */
  public static void verifyClient_bg(String appId, String appSecret, String clientUid)
  {
    JSONObject envelope = new JSONObject();
    JsonUtils.putSafe(envelope, "appId", appId);
    JsonUtils.putSafe(envelope, "appSecret", appSecret);
    JsonUtils.putSafe(envelope, "clientUid", clientUid);
    JsonUtils.putSafe(envelope, "type", "LIB_VERIFY");
    new Thread(new ClientVerifyRunnable(envelope)).start();
  }
}
