/*
 * Part of the device stand-ins (camera, card scanner): the NV21 preview format that a camera
 * delivers (YUV 4:2:0, a full Y plane, then V and U interleaved for each 2 x 2 block), converted
 * from and to 0xAARRGGBB pixels with the full-range BT.601 (JFIF) formulas.
 */
package standin.device;

final class Nv21 {
    private Nv21() {
    }

    /** An NV21 frame of these pixels; width and height must be even. */
    static byte[] fromArgb(int[] argb, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            int p = argb[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            out[i] = (byte) clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * b));
        }
        int uv = width * height;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int r = 0, g = 0, b = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int p = argb[(y + dy) * width + x + dx];
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                    }
                }
                float rf = r / 4f, gf = g / 4f, bf = b / 4f;
                out[uv++] = (byte) clamp(Math.round(0.5f * rf - 0.418688f * gf - 0.081312f * bf + 128));
                out[uv++] = (byte) clamp(Math.round(-0.168736f * rf - 0.331264f * gf + 0.5f * bf + 128));
            }
        }
        return out;
    }

    /** The colour at x, y as 0xAARRGGBB. */
    static int argb(byte[] frame, int width, int height, int x, int y) {
        int lum = frame[y * width + x] & 0xFF;
        int c = width * height + (y >> 1) * width + (x & ~1);
        int v = (frame[c] & 0xFF) - 128, u = (frame[c + 1] & 0xFF) - 128;
        int r = clamp(Math.round(lum + 1.402f * v));
        int g = clamp(Math.round(lum - 0.344136f * u - 0.714136f * v));
        int b = clamp(Math.round(lum + 1.772f * u));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
