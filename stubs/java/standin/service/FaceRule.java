/*
 * Stand-in rule for face recognition, which no served package can do here. The member service
 * stand-in and the device stand-ins (face finder) both use it, so they agree on every image.
 *
 * The plain rules, on 0xAARRGGBB pixels:
 * - skin: R >= 140, G >= 80, B >= 50, R - G >= 15, G - B >= 10, R - B >= 40;
 * - the face box: the rows and the columns whose skin count is at least a tenth of the fullest
 *   row's (column's); a face needs at least 0.5% of the pixels as skin and a box of 8 x 8 or more;
 * - mouth: R >= 120, G < 90, B < 90, R - G >= 60, in the lower half of the face box; the smile
 *   score is the mouth's width against 60% of the face's width, 0 to 100;
 * - confidence: the share of skin inside the face box, 0 to 1;
 * - tone: the face box's mean skin colour. Two faces are alike when their tones lie close (see
 *   likeness).
 */
package standin.service;

public final class FaceRule {
    public int left, top, right, bottom;
    public int smile;
    public float confidence;
    public int toneR, toneG, toneB;

    private FaceRule() {
    }

    public static boolean isSkin(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return r >= 140 && g >= 80 && b >= 50 && r - g >= 15 && g - b >= 10 && r - b >= 40;
    }

    static boolean isMouth(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return r >= 120 && g < 90 && b < 90 && r - g >= 60;
    }

    /** The face in the image, or null when there is none. */
    public static FaceRule find(int[] argb, int w, int h) {
        int[] rows = new int[h], cols = new int[w];
        int skin = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (isSkin(argb[y * w + x])) {
                    rows[y]++;
                    cols[x]++;
                    skin++;
                }
            }
        }
        if (skin < w * h / 200) {
            return null;
        }
        int[] ys = span(rows), xs = span(cols);
        if (ys[1] - ys[0] + 1 < 8 || xs[1] - xs[0] + 1 < 8) {
            return null;
        }
        FaceRule face = new FaceRule();
        face.left = xs[0];
        face.top = ys[0];
        face.right = xs[1] + 1;
        face.bottom = ys[1] + 1;
        long sr = 0, sg = 0, sb = 0;
        int inside = 0, mouthLeft = Integer.MAX_VALUE, mouthRight = -1;
        int middle = (face.top + face.bottom) / 2;
        for (int y = face.top; y < face.bottom; y++) {
            for (int x = face.left; x < face.right; x++) {
                int p = argb[y * w + x];
                if (isSkin(p)) {
                    inside++;
                    sr += (p >> 16) & 0xFF;
                    sg += (p >> 8) & 0xFF;
                    sb += p & 0xFF;
                } else if (y >= middle && isMouth(p)) {
                    mouthLeft = Math.min(mouthLeft, x);
                    mouthRight = Math.max(mouthRight, x);
                }
            }
        }
        int faceWidth = face.right - face.left;
        int area = faceWidth * (face.bottom - face.top);
        face.confidence = inside / (float) area;
        face.toneR = (int) (sr / inside);
        face.toneG = (int) (sg / inside);
        face.toneB = (int) (sb / inside);
        int mouthWidth = mouthRight < 0 ? 0 : mouthRight - mouthLeft + 1;
        face.smile = Math.min(100, Math.round(100f * mouthWidth / (0.6f * faceWidth)));
        return face;
    }

    /**
     * How alike two faces are, 0 to 100: 100 less the summed difference of their tones' channels.
     */
    public static float likeness(FaceRule a, FaceRule b) {
        int d = Math.abs(a.toneR - b.toneR) + Math.abs(a.toneG - b.toneG) + Math.abs(a.toneB - b.toneB);
        return Math.max(0, 100 - d);
    }

    private static int[] span(int[] counts) {
        int max = 0;
        for (int c : counts) {
            max = Math.max(max, c);
        }
        int first = -1, last = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] * 10 >= max && counts[i] > 0) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return new int[]{first, last};
    }
}
