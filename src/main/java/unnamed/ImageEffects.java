/*
 * Applies pixel effects to a bitmap and returns a new ARGB_8888 bitmap, reading the source only
 * through a copied pixel array. Tone changes go through 256-entry lookup tables applied per
 * channel by mapChannels, per-pixel rules go through map, and 3x3 kernels go through convolve.
 * flip and oilPaint walk the pixel grid themselves. Effects built on withRgb or mapChannels keep
 * each pixel's alpha, channel rounds computed values and clamps them to 0..255, and edge clamps
 * neighbour coordinates so that border pixels repeat.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntUnaryOperator;

public class ImageEffects {

    /**
     * Leaves a channel unchanged; boost uses it for the channels it skips.
     */
    private static final int[] IDENTITY = table(v -> v);
    /**
     * Kernels are read row by row: entry k weighs the neighbour at row k/3-1, column k%3-1. EMBOSS
     * sums to zero, so flat areas land on the offset grey of 127.
     */
    private static final int[] EMBOSS = {-1, 0, -1, 0, 4, 0, -1, 0, -1};
    /**
     * ENGRAVE also sums to zero, so it moves flat areas to 95.
     */
    private static final int[] ENGRAVE = {-2, 0, 0, 0, 2, 0, 0, 0, 0};
    /**
     * SHARPEN sums to 3 (11-8), which sharpen divides back out so flat areas keep their colour.
     */
    private static final int[] SHARPEN = {0, -2, 0, -2, 11, -2, 0, -2, 0};
    /**
     * MEAN_REMOVAL sums to 1 (9-8), so it needs no divisor.
     */
    private static final int[] MEAN_REMOVAL = {-1, -1, -1, -1, 9, -1, -1, -1, -1};
    private static final int BLACK_THRESHOLD = 128;
    private static final int OIL_LEVELS = 20;

    public ImageEffects() {
    }

    public Bitmap invert(Bitmap src) {
        int[] t = table(v -> 255 - v);
        return mapChannels(src, t, t, t);
    }

    public Bitmap boost(Bitmap src, int type, float percent) {
        // type 1, 2 or 3 picks red, green or blue, and any other type leaves all channels
        // unchanged. percent 30 maps 200 to 260, which is clamped to 255.
        int[] t = table(v -> v * (1 + percent / 100.0));
        return mapChannels(src, type == 1 ? t : IDENTITY, type == 2 ? t : IDENTITY, type == 3 ? t : IDENTITY);
    }

    public Bitmap brightness(Bitmap src, int value) {
        int[] t = table(v -> v + value);
        return mapChannels(src, t, t, t);
    }

    public Bitmap colorFilter(Bitmap src, double red, double green, double blue) {
        // Each argument is a 0..255 multiplier: 255 keeps the channel and 128 roughly halves it.
        return mapChannels(src, table(v -> v * red / 255), table(v -> v * green / 255), table(v -> v * blue / 255));
    }

    public Bitmap decreaseColorDepth(Bitmap src, int bitOffset) {
        // v is a double, so the division is not truncated. With 64, 100 becomes round(1.5625)*64 =
        // 128, and 224 becomes 4*64 = 256, clamped to 255.
        int[] t = table(v -> Math.round(v / bitOffset) * bitOffset);
        return mapChannels(src, t, t, t);
    }

    public Bitmap contrast(Bitmap src, double value) {
        // value 40 gives a factor of 1.96, sending 100 to 74 and 200 past 255, clamped to 255.
        // value -100 gives a factor of 0, turning every channel to 128.
        double factor = Math.pow((100 + value) / 100, 2);
        int[] t = table(v -> ((v / 255 - 0.5) * factor + 0.5) * 255);
        return mapChannels(src, t, t, t);
    }

    public Bitmap emboss(Bitmap src) {
        return convolve(src, EMBOSS, 1, 127);
    }

    public Bitmap engrave(Bitmap src) {
        return convolve(src, ENGRAVE, 1, 95);
    }

    public Bitmap sharpen(Bitmap src) {
        return convolve(src, SHARPEN, 3, 0);
    }

    public Bitmap meanRemoval(Bitmap src) {
        return convolve(src, MEAN_REMOVAL, 1, 0);
    }

    public Bitmap gamma(Bitmap src, double red, double green, double blue) {
        return mapChannels(src, gammaTable(red), gammaTable(green), gammaTable(blue));
    }

    public Bitmap greyscale(Bitmap src) {
        return map(src, c -> {
            double y = luma(c);
            return withRgb(c, y, y, y);
        });
    }

    public Bitmap flip(Bitmap src, int type) {
        // 1 mirrors rows top to bottom and 2 mirrors each row left to right. Other types throw
        // before any work.
        if (type != 1 && type != 2) {
            throw new IllegalArgumentException("Unknown flip type " + type);
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = type == 1 ? in[(h - 1 - y) * w + x] : in[y * w + (w - 1 - x)];
            }
        }
        return create(out, w, h);
    }

    public Bitmap blackFilter(Bitmap src) {
        // Pixels with luma under 128 lose their colour but keep their alpha.
        return map(src, c -> luma(c) < BLACK_THRESHOLD ? c & 0xFF000000 : c);
    }

    public Bitmap fleaEffect(Bitmap src) {
        Random random = new Random();
        return map(src, c -> {
            // About one pixel in 20 becomes a random grey. A new Random per call gives a different
            // pattern each time.
            if (random.nextInt(20) != 0) {
                return c;
            }
            int grey = random.nextInt(256);
            return withRgb(c, grey, grey, grey);
        });
    }

    public Bitmap tint(Bitmap src, float degree) {
        // Rotates the (R-Y, B-Y) colour-difference pair by degree, then solves for green from the
        // luma equation so luma is kept before clamping.
        double cos = Math.cos(Math.toRadians(degree));
        double sin = Math.sin(Math.toRadians(degree));
        return map(src, c -> {
            double y = luma(c);
            double v = Color.red(c) - y;
            double u = Color.blue(c) - y;
            double r = y + v * cos - u * sin;
            double b = y + v * sin + u * cos;
            return withRgb(c, r, (y - 0.299 * r - 0.114 * b) / 0.587, b);
        });
    }

    public Bitmap oilPaint(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[in.length];
        int[] count = new int[OIL_LEVELS];
        int[][] sums = new int[3][OIL_LEVELS];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                Arrays.fill(count, 0);
                for (int[] sum : sums) {
                    Arrays.fill(sum, 0);
                }
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int c = in[edge(y + dy, h) * w + edge(x + dx, w)];
                        // Luma 0..255 maps to bins 0..19: luma 128 gives 128*19/255 = 9.5,
                        // truncated to 9.
                        int level = (int) (luma(c) * (OIL_LEVELS - 1) / 255);
                        count[level]++;
                        sums[0][level] += Color.red(c);
                        sums[1][level] += Color.green(c);
                        sums[2][level] += Color.blue(c);
                    }
                }
                int best = 0;
                // The strict > keeps the lowest bin on a tie.
                for (int level = 1; level < OIL_LEVELS; level++) {
                    if (count[level] > count[best]) {
                        best = level;
                    }
                }
                // The window covers (2*radius+1) squared pixels. n is how many of them fell in the
                // winning bin, and the output is their mean colour with the centre pixel's alpha.
                int n = count[best];
                out[y * w + x] = withRgb(in[y * w + x], sums[0][best] / n, sums[1][best] / n, sums[2][best] / n);
            }
        }
        return create(out, w, h);
    }

    public Bitmap sepia(Bitmap src, int depth, double red, double green, double blue) {
        return map(src, c -> {
            double y = luma(c);
            return withRgb(c, y + depth * red, y + depth * green, y + depth * blue);
        });
    }

    public Bitmap saturation(Bitmap src, double value) {
        // 60 gives 1.6 times and -60 gives 0.4 times each channel's distance from luma. Values of
        // -100 or below floor at 0, which gives greyscale.
        double factor = Math.max(0, 1 + value / 100);
        return map(src, c -> {
            double y = luma(c);
            return withRgb(c, y + (Color.red(c) - y) * factor, y + (Color.green(c) - y) * factor,
                    y + (Color.blue(c) - y) * factor);
        });
    }

    public Bitmap shading(Bitmap src, int shadingColor) {
        // ANDs each pixel's colour bits with shadingColor. The OR keeps alpha whatever
        // shadingColor's own alpha is.
        return map(src, c -> c & (shadingColor | 0xFF000000));
    }

    public Bitmap hue(Bitmap src, int level) {
        float[] hsv = new float[3];
        return map(src, c -> {
            Color.colorToHSV(c, hsv);
            // Wraps the hue into 0..360, negative levels included: 300 + 180 = 480 becomes 120.
            hsv[0] = ((hsv[0] + level) % 360 + 360) % 360;
            return Color.HSVToColor(Color.alpha(c), hsv);
        });
    }

    private static Bitmap mapChannels(Bitmap src, int[] red, int[] green, int[] blue) {
        return map(src, c -> c & 0xFF000000 | red[Color.red(c)] << 16 | green[Color.green(c)] << 8 | blue[Color.blue(c)]);
    }

    private static Bitmap map(Bitmap src, IntUnaryOperator op) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            px[i] = op.applyAsInt(px[i]);
        }
        return create(px, src.getWidth(), src.getHeight());
    }

    private static Bitmap convolve(Bitmap src, int[] kernel, int divisor, int offset) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    int c = in[edge(y + k / 3 - 1, h) * w + edge(x + k % 3 - 1, w)];
                    r += kernel[k] * Color.red(c);
                    g += kernel[k] * Color.green(c);
                    b += kernel[k] * Color.blue(c);
                }
                // Integer division truncates each sum before the offset is added and the value is
                // clamped.
                out[y * w + x] = withRgb(in[y * w + x], r / divisor + offset, g / divisor + offset, b / divisor + offset);
            }
        }
        return create(out, w, h);
    }

    private static int[] gammaTable(double gamma) {
        // A gamma above 1 lifts midtones: 1.5 maps 64 to about 101, while 0 and 255 stay put.
        return table(v -> 255 * Math.pow(v / 255, 1 / gamma));
    }

    private static int[] table(DoubleUnaryOperator f) {
        int[] t = new int[256];
        for (int i = 0; i < t.length; i++) {
            t[i] = channel(f.applyAsDouble(i));
        }
        return t;
    }

    private static int[] pixels(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static Bitmap create(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Uses the Rec. 601 luma weights; the result is a double from 0 to 255.
     */
    private static double luma(int c) {
        return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
    }

    private static int withRgb(int color, double r, double g, double b) {
        return color & 0xFF000000 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int edge(int i, int size) {
        return Math.max(0, Math.min(size - 1, i));
    }
}
