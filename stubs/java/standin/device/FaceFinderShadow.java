/*
 * Stand-in for the device's face finder (android.media.FaceDetector), whose native finder
 * Robolectric leaves out, so that it finds nothing: a Robolectric shadow that finds one face by
 * the plain pixel rule that the member service stand-in uses too (standin.service.FaceRule).
 *
 * From the rule's face box: the eyes' midpoint is the box's centre across and, down, the point
 * for which midpoint.y - 1.2 d .. midpoint.y + 1.5 d is centred on the box; the eye distance d is
 * the larger of half the box's width and its height / 2.7, plus a pixel, so that the rectangle
 * (midpoint.x +- d, midpoint.y - 1.2 d .. midpoint.y + 1.5 d) covers the box (about half the
 * face's width, as on a real face); the confidence is the rule's (its share of skin in the box).
 */
package standin.device;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.service.FaceRule;

/**
 * Finds at most one face, from the box that FaceRule.find gives, however large maxFaces is,
 * whereas the library's detector can report up to maxFaces faces in one call.
 */
@Implements(FaceDetector.class)
public class FaceFinderShadow {
    @RealObject
    private FaceDetector real;

    private int width, height, maxFaces;

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
        this.width = width;
        this.height = height;
        this.maxFaces = maxFaces;
    }

    /** Finds at most one face in an RGB_565 bitmap of the size given at construction. */
    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("bitmap size doesn't match initialization");
        }
        if (faces.length < maxFaces) {
            throw new IllegalArgumentException("faces[] smaller than maxFaces");
        }
        if (maxFaces < 1 || bitmap.getConfig() != Bitmap.Config.RGB_565) {
            return 0;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        FaceRule rule = FaceRule.find(pixels, width, height);
        if (rule == null) {
            return 0;
        }
        float boxWidth = rule.right - rule.left, boxHeight = rule.bottom - rule.top;
        float d = Math.max(boxWidth / 2, boxHeight / 2.7f) + 1;
        float midX = (rule.left + rule.right) / 2f;
        float midY = rule.top + 1.2f * d - (2.7f * d - boxHeight) / 2;

        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, real));
        ReflectionHelpers.setField(face, "mConfidence", rule.confidence);
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", d);
        // A new Face object always goes into slot 0 and every later slot is set to null, whereas
        // the library reuses a Face already in the array and leaves the slots past the count it
        // returns as they were.
        faces[0] = face;
        for (int i = 1; i < faces.length; i++) {
            faces[i] = null;
        }
        return 1;
    }
}
