/*
 * Runs one card scan. openCamera resets the counters and edge flags, opens the camera, stacks a
 * CameraPreview under the CardView overlay and feeds every preview frame to the native scanner.
 * After three accepted frames, it requests autofocus. After focus succeeds and three more frames
 * are accepted, it starts FinalScanTask on the highest-gradient frame, vibrates and closes the
 * camera. The task builds the card bitmap off the UI thread, then optionally shows it and calls
 * the callback.
 */
package com.fenbelix.scancard;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.widget.FrameLayout;

public class ScanManager {
   Context context = null;
   FrameLayout frameLayout = null;
   ScanCard scanCard = null;
   private Camera mCamera = null;
   private CameraPreview mPreview = null;
   CardView cardView = null;
   public ScanManagerCallback scanManagerCallback = null;
   /**
    * passed counts accepted frames, and focused stays 0 until autofocus succeeds, then counts
    * accepted frames from 1.
    */
   int passed = 0, focused = 0;
   /**
    * A copy of the highest-grad frame, allocated once and reused across scans.
    */
   byte[] bestFrame = null;
   boolean showCard = false;

   public ScanManager(Context context1, FrameLayout frameLayout1) {
      context = context1;
      frameLayout = frameLayout1;
      scanCard = new ScanCard();
      cardView = new CardView(context, scanCard);
   }

   synchronized public void closeCamera() {
      if (mCamera != null) {
         // The callback is cleared first so no more frames reach onPreviewFrame while the camera
         // is stopped and released.
         mCamera.setPreviewCallback(null);
         mCamera.stopPreview();
         frameLayout.removeView(mPreview);
         // FinalScanTask may add cardView back to show the finished card.
         frameLayout.removeView(cardView);
         mPreview = null;
         mCamera.release();
         mCamera = null;
      }
   }

   public Bitmap getCardBitmap() {
      return cardView.card;
   }

   synchronized public boolean openCamera(boolean showCard1) {
      showCard = showCard1;
      boolean ret = true;
      if (mCamera != null)
         closeCamera();
      try {
         scanCard.x1 = scanCard.x0 = scanCard.y1 = scanCard.y0 = false;
         scanCard.gradmax = scanCard.grad = focused = passed = 0;

         // cardView may still be attached from an earlier scan, and addView throws if a child
         // already has a parent.
         frameLayout.removeView(cardView);
         cardView.card = null;
         cardView.state = 0;
         // Camera.open() returns null when there is no back-facing camera, so the CameraPreview
         // constructor throws and false is returned.
         mCamera = Camera.open();
         mPreview = new CameraPreview(context, mCamera);
         // The preview is added first so the overlay is drawn on top.
         frameLayout.addView(mPreview);
         frameLayout.addView(cardView);
         mCamera.setPreviewCallback(previewCallback);
         mCamera.startPreview();
      } catch (Exception e) {
         ret = false;
      }
      return ret;
   }

   public void setCardMargin(int margin) {
      scanCard.extend = margin;
   }

   private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
      public void onPreviewFrame(byte[] data, Camera camera) {
         Camera.Size size = camera.getParameters().getPreviewSize();

         int w = size.width;
         int h = size.height;
         int init = data.length;
         // Only frames of w*h*3/2 bytes, the size of a 12-bit-per-pixel YUV frame such as the
         // default NV21, reach the scanner: 1280x720 gives 1382400 bytes.
         if (init == (w * h * 3 / 2)) {

            // false marks a live frame; FinalScanTask makes the last pass with true.
            if (scanCard.scanCard(w, h, data, false)) {
               passed++;
               if (focused > 0)
                  focused++;
               // The frame is copied so the final pass works on the bytes of the frame with the
               // best gradient.
               if (scanCard.gradmax < scanCard.grad) {
                  scanCard.gradmax = scanCard.grad;
                  if (bestFrame == null)
                     bestFrame = new byte[init];
                  System.arraycopy(data, 0, bestFrame, 0, init);
               }
               // The third accepted frame switches to a single auto-focus request, and state 1
               // shows the focus prompt.
               if (cardView.state == 0 && passed >= 3) {
                  cardView.state = 1;
                  Camera.Parameters par = camera.getParameters();
                  if (par.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                     par.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                  }
                  camera.setParameters(par);
                  camera.autoFocus(autoFocusCallback);
               } else if (focused > 3) {
                  cardView.state = 2;
                  // The task keeps this frame's w and h for the native pass and is started before
                  // the camera closes.
                  new FinalScanTask(ScanManager.this, w, h).execute();
                  Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                  vibrator.vibrate(100);
                  closeCamera();
               }
            }
            // Redraws the overlay after each correctly sized frame, whether accepted or not, so
            // the edge flags stay current.
            cardView.invalidate();
         }
      }
   };
   Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
      @Override
      public void onAutoFocus(boolean success, Camera camera1) {
         // A failed focus leaves focused at 0 and goes back to aligning, so the next accepted frame
         // tries to focus again.
         if (success)
            focused = 1;
         else
            cardView.state = 0;
      }
   };

   /**
    * onFinish runs on the UI thread in onPostExecute, after the card bitmap is set.
    */
   public interface ScanManagerCallback {
      void onFinish();
   }

   /**
    * Makes the last native pass on bestFrame in the background, then builds an ARGB bitmap from
    * scanCard.data.
    */
   public static class FinalScanTask extends AsyncTask {
      final ScanManager scanManager;
      private int width = 0, height = 0;

      public FinalScanTask(ScanManager scanManager1, int width1, int height1) {
         super();
         scanManager = scanManager1;
         width = width1;
         height = height1;
      }

      @Override
      protected Object doInBackground(Object... params) {
         scanManager.scanCard.scanCard(width, height, scanManager.bestFrame, true);
         int w = scanManager.scanCard.width, h = scanManager.scanCard.height;
         // The bitmap uses scanCard.width and height (720x450 unless changed), not the preview
         // size, so data must hold width*height pixels.
         scanManager.cardView.card = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
         scanManager.cardView.card.setPixels(scanManager.scanCard.data, 0, w, 0, 0, w, h);
         return null;
      }

      protected void onPostExecute(Object result) {
         super.onPostExecute(result);
         // The overlay was removed by closeCamera, so it is re-added only when the caller asked to
         // see the card.
         if (scanManager.showCard)
            scanManager.frameLayout.addView(scanManager.cardView);
         if (scanManager.scanManagerCallback != null)
            scanManager.scanManagerCallback.onFinish();
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
   }

}
