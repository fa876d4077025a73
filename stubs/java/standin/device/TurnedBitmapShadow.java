/*
 * Stand-in for one piece of the device's graphics library that Robolectric's legacy graphics
 * (the mode these tests run in, on Arm and x86 alike) leave empty: a bitmap made from another
 * through a Matrix (Bitmap.createBitmap(source, x, y, width, height, matrix, filter)) gets the
 * right size there but no pixels. The plug-in turns every camera picture by 90 degrees this way
 * before it looks for the face, so without this the face finder would see nothing. This shadow
 * extends Robolectric's legacy bitmap and only fills in the turned (scaled, skewed) pixels of
 * that one call; everything else is Robolectric's. Registered in robolectric.properties, it takes
 * the place of Robolectric's choice between its legacy and native bitmaps, so a test here cannot
 * ask for native graphics (which this Robolectric has no Linux Arm library for anyway).
 */
package standin.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

@Implements(Bitmap.class)
public class TurnedBitmapShadow extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m,
            boolean filter) {
        Bitmap out = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        if (m == null || m.isIdentity() || out == source
                || ReflectionHelpers.getField(Shadow.extract(source), "bufferedImage") == null) {
            return out;
        }
        float[] v = new float[9];
        m.getValues(v);
        float a = v[Matrix.MSCALE_X], b = v[Matrix.MSKEW_X], c = v[Matrix.MTRANS_X];
        float d = v[Matrix.MSKEW_Y], e = v[Matrix.MSCALE_Y], f = v[Matrix.MTRANS_Y];
        float det = a * e - b * d;
        if (det == 0) {
            return out;
        }
        int[] in = new int[width * height];
        source.getPixels(in, 0, width, x, y, width, height);
        // As on a device, the mapped bounds are moved to the origin.
        RectF bounds = new RectF(0, 0, width, height);
        m.mapRect(bounds);
        int ow = out.getWidth(), oh = out.getHeight();
        int[] pixels = new int[ow * oh];
        for (int oy = 0; oy < oh; oy++) {
            float py = oy + 0.5f + bounds.top - f;
            for (int ox = 0; ox < ow; ox++) {
                float px = ox + 0.5f + bounds.left - c;
                float sx = (e * px - b * py) / det - 0.5f;
                float sy = (-d * px + a * py) / det - 0.5f;
                if (sx < -0.5f || sy < -0.5f || sx > width - 0.5f || sy > height - 0.5f) {
                    continue;
                }
                pixels[oy * ow + ox] = filter ? CameraScene.bilinear(in, width, height, sx, sy)
                        : in[nearest(sy, height) * width + nearest(sx, width)];
            }
        }
        out.setPixels(pixels, 0, ow, 0, 0, ow, oh);
        return out;
    }

    private static int nearest(float v, int size) {
        return Math.max(0, Math.min(size - 1, Math.round(v)));
    }
}
