/*
 * Loads the ScanCard native library and holds the fields that ScanManager and CardView read around
 * the native scanCard call.
 */
package com.fenbelix.scancard;

public class ScanCard {
   static {
      System.loadLibrary("ScanCard");
   }

   public boolean x0 = false, x1 = false, y0 = false, y1 = false;
   public int grad = 0, gradmax = 0;
   public int width = 720, height = 450, extend = 4;
   public int[] data = new int[width * height];

   public native boolean scanCard(int width, int height, byte[] input, boolean last);
}
