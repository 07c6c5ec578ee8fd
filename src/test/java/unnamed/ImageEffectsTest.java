/*
 * Checks the pixel arithmetic of ImageEffects, PhotoFilter, BlurBuilder and BitmapUtils on tiny
 * bitmaps whose expected values are worked out by hand. Robolectric's native graphics mode is on,
 * so pixels written and read back go through real bitmap code. bitmap() builds an image from ARGB
 * ints in row order and pixels() reads one back the same way, so every expected array lists pixels
 * left to right, top row first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEffectsTest {

    /**
     * Two opaque colours whose channels are traced through each effect below: DARK is red 16,
     * green 32, blue 48, and LIGHT is 200, 240, 100.
     */
    private static final int DARK = 0xFF102030;
    private static final int LIGHT = 0xFFC8F064;

    private final ImageEffects effects = new ImageEffects();

    @Test
    public void colourEffectsMapKnownPixelsAndLeaveSourceAlone() {
        Bitmap src = bitmap(2, 1, DARK, LIGHT);

        // Each channel goes to 255 minus itself and alpha stays: 255 - 0x10 = 0xEF.
        assertArrayEquals(new int[] {0xFFEFDFCF, 0xFF370F9B}, pixels(effects.invert(src)));
        // The greys fit 0.299 R + 0.587 G + 0.114 B: for DARK 4.78 + 18.78 + 5.47 = 29.04, so 29 =
        // 0x1D; for LIGHT 212 = 0xD4.
        assertArrayEquals(new int[] {0xFF1D1D1D, 0xFFD4D4D4}, pixels(effects.greyscale(src)));
        // Factors 255, 0, 0 keep red whole and zero green and blue.
        assertArrayEquals(new int[] {0xFF100000, 0xFFC80000}, pixels(effects.colorFilter(src, 255, 0, 0)));
        // The shading colour acts as a bitwise AND: 0x102030 & 0x00FFFF = 0x002030.
        assertArrayEquals(new int[] {0xFF002030, 0xFF00F064}, pixels(effects.shading(src, 0xFF00FFFF)));
        // Each channel goes to the nearest multiple of 64, capped at 255: 16 to 0, 32 and 48 to
        // 64; 200 to 192, 240 to 255, 100 to 128.
        assertArrayEquals(new int[] {0xFF004040, 0xFFC0FF80}, pixels(effects.decreaseColorDepth(src, 64)));
        // The value is added to each channel and the sum is clamped to 0..255: 48 + 80 = 128 and
        // 200 + 80 = 280, giving 255; with -80, 16 goes to 0 and 200 to 120.
        assertArrayEquals(new int[] {0xFF607080, 0xFFFFFFB4}, pixels(effects.brightness(src, 80)));
        assertArrayEquals(new int[] {0xFF000000, 0xFF78A014}, pixels(effects.brightness(src, -80)));
        // The source keeps its pixels, so every effect returns a new bitmap.
        assertArrayEquals(new int[] {DARK, LIGHT}, pixels(src));
    }

    @Test
    public void flipTypeOneMirrorsRowsAndTypeTwoMirrorsColumns() {
        Bitmap src = bitmap(2, 2, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);

        // Type 1 swaps the top and bottom rows; type 2 swaps left and right within each row.
        assertArrayEquals(new int[] {Color.BLUE, Color.WHITE, Color.RED, Color.GREEN}, pixels(effects.flip(src, 1)));
        assertArrayEquals(new int[] {Color.GREEN, Color.RED, Color.WHITE, Color.BLUE}, pixels(effects.flip(src, 2)));
    }

    @Test
    public void convolutionsKeepSizeAndTreatFlatAreasByKernelSum() {
        int[] flat = new int[12];
        Arrays.fill(flat, LIGHT);
        Bitmap src = bitmap(4, 3, flat);

        Bitmap sharpened = effects.sharpen(src);
        int[] grey = new int[12];
        Arrays.fill(grey, 0xFF7F7F7F);

        assertEquals(4, sharpened.getWidth());
        assertEquals(3, sharpened.getHeight());
        // All 12 pixels are compared, border ones included: a flat image comes out of sharpen
        // unchanged and out of emboss as 0x7F in each channel.
        assertArrayEquals(flat, pixels(sharpened));
        assertArrayEquals(grey, pixels(effects.emboss(src)));
    }

    @Test
    public void photoFiltersGiveNineteenDistinctImagesOfTheSourceSize() {
        // A fixed seed gives the same random image on every run, so the distinctness check is
        // repeatable.
        Random random = new Random(7);
        int[] px = new int[8 * 6];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        PhotoFilter filter = new PhotoFilter(RuntimeEnvironment.getApplication(), bitmap(8, 6, px));

        int[][] outputs = new int[19][];
        // Indexes 0 to 18 select the filters; each output must stay 8 x 6 and differ from every
        // earlier one, and filter 0 gives back the source pixels.
        for (int i = 0; i < outputs.length; i++) {
            Bitmap out = filter.applyFilter(i);
            assertEquals(8, out.getWidth());
            assertEquals(6, out.getHeight());
            outputs[i] = pixels(out);
            for (int j = 0; j < i; j++) {
                assertFalse("filters " + j + " and " + i, Arrays.equals(outputs[j], outputs[i]));
            }
        }
        assertArrayEquals(px, outputs[0]);
    }

    @Test
    public void blurKeepsSizeAndSoftensAnEdge() {
        int w = 320, h = 470;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // Left half black, right half white, so the edge runs down between x = 159 and x =
            // 160.
            px[i] = i % w < w / 2 ? Color.BLACK : Color.WHITE;
        }

        Bitmap blurred = new BlurBuilder(RuntimeEnvironment.getApplication()).blur(bitmap(w, h, px), 40);

        assertEquals(w, blurred.getWidth());
        assertEquals(h, blurred.getHeight());
        // x = 159 is the last black column; after a blur of 40 it must lie between the extremes,
        // while the outermost columns stay near black and near white.
        int edge = Color.red(blurred.getPixel(w / 2 - 1, h / 2));
        assertTrue("edge " + edge, edge > 40 && edge < 215);
        assertTrue(Color.red(blurred.getPixel(0, h / 2)) < 10);
        assertTrue(Color.red(blurred.getPixel(w - 1, h / 2)) > 245);
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingTheRequestedSize() {
        // Each halving must leave both sides at least 1000: 500 x 500 is already below, so 1; 4000
        // x 3000 halves to 2000 x 1500 but not to 1000 x 750, so 2; 4000 x 4000 reaches 1000 x
        // 1000, so 4.
        assertEquals(1, sampleSize(500, 500, 1000));
        assertEquals(2, sampleSize(4000, 3000, 1000));
        assertEquals(4, sampleSize(4000, 4000, 1000));
    }

    private static int sampleSize(int width, int height, int req) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled, the fields a bounds-only decode sets.
        options.outWidth = width;
        options.outHeight = height;
        return BitmapUtils.calculateInSampleSize(options, req, req);
    }

    private static Bitmap bitmap(int w, int h, int... px) {
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int[] pixels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }
}
