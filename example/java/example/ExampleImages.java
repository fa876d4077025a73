/*
 * Makes the host example's sample images (example/*.png), as a camera would see them. Run once:
 *   java example/java/example/ExampleImages.java example
 * The faces and cards follow the plain rules of the stand-ins (stubs/java/standin/service).
 */
package example;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public final class ExampleImages {
    /**
     * Colours as 0xRRGGBB ints for TYPE_INT_RGB images; the background fills each whole image
     * before any shape is painted on it.
     */
    private static final int BACKGROUND = 0x282832, SKIN = 0xE6B48C, MOUTH = 0xC81E28, TEXT = 0x3C3C50;

    /**
     * Writes five PNGs into the directory given as the first argument, or into example when none
     * is given; nothing here creates that directory, so it must exist.
     */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "example");
        write(face(SKIN, 0.25), dir, "face.png");
        write(face(SKIN, 0.50), dir, "smile.png");
        write(face(0xD2A078, 0.25), dir, "member-1.png"); // the starting member's face tone
        write(card(0xC8DCF0, true), dir, "card-front.png"); // the listed card 110101199003071233
        write(card(0xC8DCF0, false), dir, "card-back.png");
    }

    /** A face 40% of the width, 1.3 times as tall, with a mouth mouthWidth of the face's width. */
    static BufferedImage face(int skin, double mouthWidth) {
        // Worked numbers: a 480 by 720 image, a face 192 wide and (int) 249.6 = 249 tall, with its
        // left edge at 144 and its top at (int) 86.4 = 86.
        BufferedImage img = filled(480, 720, BACKGROUND);
        int w = 192, h = (int) (w * 1.3), left = (480 - w) / 2, top = (int) (720 * 0.12);
        oval(img, left, top, w, h, skin);
        // The mouth sits at three quarters of the face height: 0.25 gives a 48 by 12 bar at x 216,
        // y 266, and 0.50 widens it to 96 while keeping it centred.
        int mw = (int) (w * mouthWidth), mh = (int) (h * 0.05);
        rect(img, left + (w - mw) / 2, top + (int) (h * 0.75) - mh / 2, mw, mh, MOUTH);
        return img;
    }

    /** A card 60% of the width (1.58 : 1), with lines of text; the front also bears a face. */
    static BufferedImage card(int colour, boolean front) {
        BufferedImage img = filled(720, 960, BACKGROUND);
        // Worked numbers: the card is 432 by (int) 273.4 = 273, centred at left 144 and top 343.
        int w = (int) (720 * 0.6), h = (int) (w / 1.58), left = (720 - w) / 2, top = (960 - h) / 2;
        rect(img, left, top, w, h, colour);
        for (int line = 0; line < 4; line++) {
            // Four bars, each 172 by 19, start at x 187 at y 388, 433, 479 and 524, ending at x
            // 359.
            rect(img, left + w / 10, top + h / 6 + line * h / 6, w * 2 / 5, h / 14, TEXT);
        }
        if (front) {
            // The photo oval is 86 by 111 at x 437, y 397, clear of the text bars.
            int fw = (int) (w * 0.2), fh = (int) (fw * 1.3);
            oval(img, left + (int) (w * 0.78) - fw / 2, top + (int) (h * 0.2), fw, fh, SKIN);
        }
        return img;
    }

    private static BufferedImage filled(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        rect(img, 0, 0, w, h, rgb);
        return img;
    }

    private static void rect(BufferedImage img, int left, int top, int w, int h, int rgb) {
        for (int y = top; y < top + h; y++) {
            for (int x = left; x < left + w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
    }

    private static void oval(BufferedImage img, int left, int top, int w, int h, int rgb) {
        double a = w / 2.0, b = h / 2.0;
        for (int y = top; y < top + h; y++) {
            for (int x = left; x < left + w; x++) {
                // Each pixel is tested at its centre, in coordinates scaled so the ellipse becomes
                // the unit circle; only pixels whose centre lies inside are painted, so edges are
                // stepped, not blended.
                double dx = (x + 0.5 - left - a) / a, dy = (y + 0.5 - top - b) / b;
                if (dx * dx + dy * dy <= 1) {
                    img.setRGB(x, y, rgb);
                }
            }
        }
    }

    private static void write(BufferedImage img, File dir, String name) throws Exception {
        ImageIO.write(img, "png", new File(dir, name));
    }
}
