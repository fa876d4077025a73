/*
 * Stand-in for what stands in front of the device's cameras, which these machines do not have.
 * A test or the host example puts an image here; the camera stand-in (CameraShadow) takes its
 * pictures and preview frames of it, and so the face finder and the card scanner see it too.
 *
 * The image is what the camera sees, upright as the phone is held (portrait) and unmirrored. It
 * fills the camera's view as far as it can without being cropped, centred; the rest of the view
 * is black. With nothing shown, the cameras see black.
 */
package standin.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class CameraScene {
    private static int[] pixels;
    private static int width, height;
    private static long version;

    private CameraScene() {
    }

    /** Puts a copy of this image in front of the cameras. */
    public static synchronized void show(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] copy = new int[w * h];
        image.getPixels(copy, 0, w, 0, 0, w, h);
        // Whatever is see-through shows the black behind it.
        for (int i = 0; i < copy.length; i++) {
            int p = copy[i], alpha = p >>> 24;
            if (alpha != 0xFF) {
                int r = ((p >> 16) & 0xFF) * alpha / 255, g = ((p >> 8) & 0xFF) * alpha / 255;
                int b = (p & 0xFF) * alpha / 255;
                copy[i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        pixels = copy;
        width = w;
        height = h;
        version++;
    }

    /** Puts the image in this file (any format BitmapFactory reads) in front of the cameras. */
    public static void show(File imageFile) {
        Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (image == null) {
            throw new IllegalArgumentException("not an image: " + imageFile);
        }
        try {
            show(image);
        } finally {
            image.recycle();
        }
    }

    /** Takes the image away: the cameras see black. */
    public static synchronized void clear() {
        pixels = null;
        width = height = 0;
        version++;
    }

    /** Changes whenever the scene changes. */
    static synchronized long version() {
        return version;
    }

    /**
     * The view of the scene in a window of viewWidth x viewHeight (upright), as 0xAARRGGBB pixels:
     * the image scaled to fit, centred, on black.
     */
    static int[] view(int viewWidth, int viewHeight) {
        int[] src;
        int sw, sh;
        synchronized (CameraScene.class) {
            src = pixels;
            sw = width;
            sh = height;
        }
        int[] out = new int[viewWidth * viewHeight];
        java.util.Arrays.fill(out, 0xFF000000);
        if (src == null || sw == 0 || sh == 0) {
            return out;
        }
        // Large reductions average blocks first, so that thin lines do not vanish or alias.
        float scale = Math.min(viewWidth / (float) sw, viewHeight / (float) sh);
        int k = (int) Math.floor(1 / scale);
        if (k >= 2) {
            int bw = sw / k, bh = sh / k;
            src = reduce(src, sw, sh, k, bw, bh);
            sw = bw;
            sh = bh;
            scale = Math.min(viewWidth / (float) sw, viewHeight / (float) sh);
        }
        int dw = Math.max(1, Math.round(sw * scale)), dh = Math.max(1, Math.round(sh * scale));
        int ox = (viewWidth - dw) / 2, oy = (viewHeight - dh) / 2;
        float fx = sw / (float) dw, fy = sh / (float) dh;
        for (int y = 0; y < dh; y++) {
            float sy = (y + 0.5f) * fy - 0.5f;
            for (int x = 0; x < dw; x++) {
                float sx = (x + 0.5f) * fx - 0.5f;
                out[(oy + y) * viewWidth + ox + x] = bilinear(src, sw, sh, sx, sy);
            }
        }
        return out;
    }

    private static int[] reduce(int[] src, int sw, int sh, int k, int bw, int bh) {
        int[] out = new int[bw * bh];
        int n = k * k;
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                int r = 0, g = 0, b = 0;
                for (int y = by * k; y < by * k + k; y++) {
                    for (int x = bx * k; x < bx * k + k; x++) {
                        int p = src[y * sw + x];
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                    }
                }
                out[by * bw + bx] = 0xFF000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /** The colour at x, y (pixel centres at whole numbers), blended from its four neighbours. */
    static int bilinear(int[] src, int w, int h, float x, float y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
        float ax = x - x0, ay = y - y0;
        int p00 = src[y0 * w + x0], p01 = src[y0 * w + x1], p10 = src[y1 * w + x0], p11 = src[y1 * w + x1];
        int out = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            float top = ((p00 >>> shift) & 0xFF) * (1 - ax) + ((p01 >>> shift) & 0xFF) * ax;
            float bottom = ((p10 >>> shift) & 0xFF) * (1 - ax) + ((p11 >>> shift) & 0xFF) * ax;
            out |= Math.round(top * (1 - ay) + bottom * ay) << shift;
        }
        return out;
    }
}
