/*
 * Computes whole-image statistics over row-major packed 0xRRGGBB int pixels: mean brightness, the
 * share of pixels whose smallest channel falls well below the larger of red and green, the share
 * of near-white pixels, and a gradient threshold. Each method first checks that the array length
 * equals w*h and returns -1 otherwise. The methods share no state and can be called in any order.
 */
package com.fenbelix.imaging;

public class ImageMetrics {
   /**
    * Returns the truncated mean, over all pixels, of each pixel's truncated channel mean, or -1
    * when the array length is not w*h.
    */
   public static int averageBrightness(int w, int h, int[] intPixels) {
      int r, g, b;
      // A long sum: 255 over nine million pixels passes the int range.
      long brightness = 0;
      int pixLen = w * h;
      if (intPixels.length == pixLen) {
         for (int i = 0; i < pixLen; i++) {
            // Shifts and masks take the red, green and blue bytes of the packed value, and any
            // alpha byte is dropped.
            r = ((intPixels[i]) >> 16) & 0xff;
            g = ((intPixels[i]) >> 8) & 0xff;
            b = ((intPixels[i])) & 0xff;
            // Integer division per pixel: (200,100,50) adds 350/3 = 116.
            brightness += (r + g + b) / 3;
         }
         // With w*h of 0 and an empty array, this divides a long by zero and throws
         // ArithmeticException.
         brightness /= pixLen;
      } else {
         brightness = -1;
      }
      return (int) brightness;
   }

   /**
    * A pixel counts when red or green reaches 32 and its smallest channel is below 60% of the
    * larger of the two. For example, (200,100,50) counts
    * because 50 < 120. Skipped pixels still count in the denominator.
    */
   public static double darkPixelRatio(int w, int h, int[] intPixels) {
      int r, g, b, minRGB;
      double darkRatio = 0.0;
      int pixLen = w * h;
      if (intPixels.length == pixLen) {

         for (int i = 0; i < pixLen; i++) {
            b = ((intPixels[i])) & 0xff;
            g = ((intPixels[i] >> 8) & 0xff);
            r = ((intPixels[i]) >> 16) & 0xff;
            minRGB = Math.min(b, g);
            minRGB = Math.min(minRGB, r);
            int maxColor = Math.max(g, r);
            // Blue is not part of this gate, so pure blue (0,0,255) is skipped.
            if (maxColor < 32)
               continue;
            if (minRGB < maxColor * 0.6)
               darkRatio += 1;
         }
         // An empty image (w*h of 0 with an empty array) gives 0.0 / 0, which is NaN.
         darkRatio /= pixLen;
      } else {
         darkRatio = -1;
      }
      return darkRatio;
   }

   /**
    * Returns the share of pixels whose three channels are all at least 254, or -1 on a length
    * mismatch; (255,255,253) does not count.
    */
   public static double whitePixelRatio(int w, int h, int[] intPixels) {
      int r, g, b;
      double whiteRatio = 0.0;
      int pixLen = w * h;
      if (intPixels.length == pixLen) {

         for (int i = 0; i < pixLen; i++) {
            b = ((intPixels[i])) & 0xff;
            g = ((intPixels[i]) >> 8) & 0xff;
            r = ((intPixels[i]) >> 16) & 0xff;
            if (b >= 254 && g >= 254 && r >= 254) {
               whiteRatio += 1;
            }
         }
         whiteRatio /= pixLen;
      } else {
         whiteRatio = -1;
      }
      return whiteRatio;
   }

   /**
    * Returns the highest gradient level i for which pixels with gradient i..255 make up at least
    * 10% of the inner pixels, or 0 if no level does, or -1 on a length mismatch.
    */
   public static int edgeThreshold(int w, int h, int[] intPixels) {
      int[] rgb = new int[256];
      int pixLen = w * h;
      if (intPixels.length != pixLen) {
         return -1;
      }
      for (int i = 0; i < 256; i++) {
         rgb[i] = 0;
      }
      int r, g, b, g1, g2, value, grad;
      // histogram of the largest channel difference between opposite neighbours, inner pixels only
      for (int y = 1; y < h - 1; y++) {
         // i starts at the second pixel of row y and moves with x, and skipping the border rows
         // and columns keeps i-1, i+1, i-w and i+w inside the array.
         for (int x = 1, i = y * w + 1; x < w - 1; x++, i++) {
            b = ((intPixels[i - 1])) & 0xff;
            g = ((intPixels[i - 1] >> 8) & 0xff);
            r = ((intPixels[i - 1]) >> 16) & 0xff;
            g1 = ((intPixels[i + 1])) & 0xff;
            g2 = ((intPixels[i + 1] >> 8) & 0xff);
            value = ((intPixels[i + 1]) >> 16) & 0xff;
            // The centre pixel is never read: grad is the largest per-channel difference between
            // left and right, then between above and below.
            grad = Math.max(Math.abs(b - g1), Math.abs(g - g2));
            grad = Math.max(grad, Math.abs(r - value));

            b = ((intPixels[i - w])) & 0xff;
            g = ((intPixels[i - w] >> 8) & 0xff);
            r = ((intPixels[i - w]) >> 16) & 0xff;
            g1 = ((intPixels[i + w])) & 0xff;
            g2 = ((intPixels[i + w] >> 8) & 0xff);
            value = ((intPixels[i + w]) >> 16) & 0xff;
            grad = Math.max(grad, Math.abs(b - g1));
            grad = Math.max(grad, Math.abs(g - g2));
            grad = Math.max(grad, Math.abs(r - value));
            // Each difference is between two bytes, so grad lies in 0..255 and is a valid bin.
            rgb[grad]++;
         }
      }
      value = rgb[255];
      // The target is 10% of the inner count, truncated: 100x100 gives 98*98 = 9604 and a
      // threshold of 960. With fewer than three rows or columns, it truncates to 0 or below and
      // 255 is returned.
      int threshold = (int) (0.1 * (w - 2) * (h - 2));

      int i = 255;
      // Bins are added from 255 downward until the running count reaches the target, and i stops
      // at 0 if it never does.
      while (value < threshold && i > 0) {
         i--;
         value += rgb[i];
      }
      return i;

   }

}
