/*
 * Stand-in for the vendor's native card-scan library that com.fenbelix.scancard.ScanCard loads
 * ("ScanCard"): a Robolectric shadow of ScanCard (its class instrumented through
 * robolectric.properties) that skips loading the library and does the scan in plain Java.
 *
 * scanCard(width, height, frame, last) takes an NV21 preview frame of the back camera. The
 * preview is shown turned 90 degrees (portrait), and the frame is read that way too, so that
 * "top" and "left" are those of the screen. From the luma plane it finds the card: the largest
 * bright region that stands out from a darker background (Otsu's threshold, a clear contrast),
 * with four straight edges, about as wide as a card is for its height (1.3 to 1.9, an ID card is
 * 1.58), at least 30% of the view's width and wholly inside the view. It sets the edge flags of
 * the edges it finds (x0 top, x1 bottom, y0 left, y1 right, as CardView draws them) and grad, the
 * mean steepest luma step across the edges (sharper frames score higher), and answers whether a
 * card was found. On the last pass it also writes the card, scaled to ScanCard's width x height
 * with its edges extend pixels inside the borders, as 0xAARRGGBB pixels into data.
 */
package standin.device;

import com.fenbelix.scancard.ScanCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayDeque;
import java.util.Arrays;

@Implements(ScanCard.class)
public class CardScannerShadow {
    private static final int MIN_CONTRAST = 40;
    private static final int SAMPLES = 32;

    @RealObject
    private ScanCard real;

    /** The library is not loaded: the scan is done here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean scanCard(int width, int height, byte[] input, boolean last) {
        real.x0 = real.x1 = real.y0 = real.y1 = false;
        real.grad = 0;
        if (input == null || width < 16 || height < 16 || input.length < width * height * 3 / 2) {
            return false;
        }
        View view = new View(input, width, height);
        Card card = find(view);
        if (card == null) {
            return false;
        }
        real.x0 = card.edges[0].found;
        real.x1 = card.edges[1].found;
        real.y0 = card.edges[2].found;
        real.y1 = card.edges[3].found;
        int steps = 0;
        for (Edge e : card.edges) {
            steps += e.step;
        }
        real.grad = steps / 4;
        boolean found = real.x0 && real.x1 && real.y0 && real.y1 && card.shaped(view);
        if (found && last) {
            writeCard(view, card);
        }
        return found;
    }

    /** The frame as the screen shows it: turned 90 degrees clockwise from the sensor's. */
    static final class View {
        final byte[] frame;
        final int sensorWidth, sensorHeight, width, height;

        View(byte[] frame, int sensorWidth, int sensorHeight) {
            this.frame = frame;
            this.sensorWidth = sensorWidth;
            this.sensorHeight = sensorHeight;
            this.width = sensorHeight;
            this.height = sensorWidth;
        }

        int luma(int x, int y) {
            return frame[(sensorHeight - 1 - x) * sensorWidth + y] & 0xFF;
        }

        int argb(int x, int y) {
            return Nv21.argb(frame, sensorWidth, sensorHeight, y, sensorHeight - 1 - x);
        }
    }

    /** One edge: its position across (in view pixels), its steepest step and whether it holds. */
    static final class Edge {
        float position;
        int step;
        boolean found;
    }

    static final class Card {
        // top, bottom, left, right
        final Edge[] edges = {new Edge(), new Edge(), new Edge(), new Edge()};

        float top() {
            return edges[0].position;
        }

        float bottom() {
            return edges[1].position;
        }

        float left() {
            return edges[2].position;
        }

        float right() {
            return edges[3].position;
        }

        boolean shaped(View view) {
            float w = right() - left(), h = bottom() - top();
            if (h <= 0 || w < 0.3f * view.width) {
                return false;
            }
            float aspect = w / h;
            return aspect >= 1.3f && aspect <= 1.9f;
        }
    }

    private static Card find(View view) {
        int step = Math.max(1, view.width / 180);
        int gw = view.width / step, gh = view.height / step;
        int[] grid = new int[gw * gh];
        int[] histogram = new int[256];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int sum = 0;
                for (int y = gy * step; y < gy * step + step; y++) {
                    for (int x = gx * step; x < gx * step + step; x++) {
                        sum += view.luma(x, y);
                    }
                }
                int v = sum / (step * step);
                grid[gy * gw + gx] = v;
                histogram[v]++;
            }
        }
        int threshold = otsu(histogram, gw * gh);
        long lowSum = 0, highSum = 0;
        int low = 0, high = 0;
        for (int v = 0; v < 256; v++) {
            if (v <= threshold) {
                lowSum += (long) v * histogram[v];
                low += histogram[v];
            } else {
                highSum += (long) v * histogram[v];
                high += histogram[v];
            }
        }
        if (low == 0 || high == 0 || highSum / high - lowSum / low < MIN_CONTRAST) {
            return null;
        }

        // The largest bright region (4-connected), and its bounding box on the grid.
        int[] label = new int[gw * gh];
        int best = 0, bestSize = 0;
        int[] box = null;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        int next = 0;
        for (int start = 0; start < grid.length; start++) {
            if (grid[start] <= threshold || label[start] != 0) {
                continue;
            }
            next++;
            int size = 0, x0 = gw, y0 = gh, x1 = -1, y1 = -1;
            label[start] = next;
            queue.add(start);
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int x = i % gw, y = i / gw;
                size++;
                x0 = Math.min(x0, x);
                x1 = Math.max(x1, x);
                y0 = Math.min(y0, y);
                y1 = Math.max(y1, y);
                int[] around = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int j : around) {
                    if (j >= 0 && label[j] == 0 && grid[j] > threshold) {
                        label[j] = next;
                        queue.add(j);
                    }
                }
            }
            if (size > bestSize) {
                bestSize = size;
                best = next;
                box = new int[]{x0, y0, x1, y1};
            }
        }
        if (best == 0 || box[2] - box[0] < 8 || box[3] - box[1] < 8) {
            return null;
        }

        // Each edge placed to the pixel where the luma steps most, at samples along it.
        Card card = new Card();
        float left = box[0] * step, right = (box[2] + 1) * step;
        float top = box[1] * step, bottom = (box[3] + 1) * step;
        measure(view, card.edges[0], top, left, right, false, +1, step);
        measure(view, card.edges[1], bottom, left, right, false, -1, step);
        measure(view, card.edges[2], left, top, bottom, true, +1, step);
        measure(view, card.edges[3], right, top, bottom, true, -1, step);
        return card;
    }

    /**
     * Measures one edge near across (a column when vertical, a row otherwise), sampled between from
     * and to. inward is +1 when the card lies at greater coordinates than the edge.
     */
    private static void measure(View view, Edge edge, float across, float from, float to,
            boolean vertical, int inward, int step) {
        int limit = vertical ? view.width : view.height;
        int along = vertical ? view.height : view.width;
        int reach = 2 * step + 2;
        int[] positions = new int[SAMPLES];
        int[] contrasts = new int[SAMPLES];
        int stepSum = 0;
        float span = to - from;
        for (int s = 0; s < SAMPLES; s++) {
            int a = Math.round(from + span * (0.1f + 0.8f * (s + 0.5f) / SAMPLES));
            a = Math.max(0, Math.min(along - 1, a));
            int bestPos = -1, bestStep = Integer.MIN_VALUE;
            for (int c = Math.round(across) - reach; c <= Math.round(across) + reach; c++) {
                // c is the first pixel of the card, coming from outside.
                int outside = c - inward;
                if (c < 0 || c >= limit || outside < 0 || outside >= limit) {
                    continue;
                }
                int d = lumaAt(view, vertical, c, a) - lumaAt(view, vertical, outside, a);
                if (d > bestStep) {
                    bestStep = d;
                    bestPos = c;
                }
            }
            int in = bestPos + 2 * inward, out = bestPos - 3 * inward;
            if (bestPos < 0 || in < 0 || in >= limit || out < 0 || out >= limit) {
                positions[s] = Integer.MIN_VALUE;
                continue;
            }
            positions[s] = bestPos;
            contrasts[s] = lumaAt(view, vertical, in, a) - lumaAt(view, vertical, out, a);
            stepSum += Math.max(0, bestStep);
        }
        int[] sorted = positions.clone();
        Arrays.sort(sorted);
        int median = sorted[SAMPLES / 2];
        if (median == Integer.MIN_VALUE) {
            return;
        }
        int tolerance = Math.max(2, Math.round(span * 0.01f));
        int holding = 0;
        for (int s = 0; s < SAMPLES; s++) {
            if (positions[s] != Integer.MIN_VALUE && Math.abs(positions[s] - median) <= tolerance
                    && contrasts[s] >= MIN_CONTRAST) {
                holding++;
            }
        }
        // The edge lies between the last outside pixel and the first card pixel.
        edge.position = inward > 0 ? median : median + 1;
        edge.step = stepSum / SAMPLES;
        edge.found = holding >= SAMPLES * 8 / 10;
    }

    private static int lumaAt(View view, boolean vertical, int across, int along) {
        return vertical ? view.luma(across, along) : view.luma(along, across);
    }

    /** The card scaled to width x height, its edges extend pixels inside the borders. */
    private void writeCard(View view, Card card) {
        int w = real.width, h = real.height;
        int margin = Math.max(0, Math.min(Math.min(w, h) / 4, real.extend));
        if (real.data == null || real.data.length != w * h) {
            real.data = new int[w * h];
        }
        float sx = (card.right() - card.left()) / (w - 2 * margin);
        float sy = (card.bottom() - card.top()) / (h - 2 * margin);
        for (int y = 0; y < h; y++) {
            float vy = card.top() + (y - margin + 0.5f) * sy - 0.5f;
            for (int x = 0; x < w; x++) {
                float vx = card.left() + (x - margin + 0.5f) * sx - 0.5f;
                real.data[y * w + x] = sample(view, vx, vy);
            }
        }
    }

    private static int sample(View view, float x, float y) {
        if (x < -0.5f || y < -0.5f || x > view.width - 0.5f || y > view.height - 0.5f) {
            return 0xFF000000;
        }
        x = Math.max(0, Math.min(view.width - 1, x));
        y = Math.max(0, Math.min(view.height - 1, y));
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(view.width - 1, x0 + 1), y1 = Math.min(view.height - 1, y0 + 1);
        int[] quad = {view.argb(x0, y0), view.argb(x1, y0), view.argb(x0, y1), view.argb(x1, y1)};
        return CameraScene.bilinear(quad, 2, 2, x - x0, y - y0);
    }

    /** Otsu's threshold: the level that best splits the histogram in two. */
    private static int otsu(int[] histogram, int total) {
        long sum = 0;
        for (int v = 0; v < 256; v++) {
            sum += (long) v * histogram[v];
        }
        long sumLow = 0;
        int weightLow = 0;
        double bestVariance = -1;
        int threshold = 0;
        for (int v = 0; v < 256; v++) {
            weightLow += histogram[v];
            if (weightLow == 0) {
                continue;
            }
            int weightHigh = total - weightLow;
            if (weightHigh == 0) {
                break;
            }
            sumLow += (long) v * histogram[v];
            double meanLow = sumLow / (double) weightLow;
            double meanHigh = (sum - sumLow) / (double) weightHigh;
            double variance = (double) weightLow * weightHigh * (meanLow - meanHigh) * (meanLow - meanHigh);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = v;
            }
        }
        return threshold;
    }
}
