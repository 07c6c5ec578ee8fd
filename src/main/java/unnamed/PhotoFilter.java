/*
 * Maps a filter number from 0 to 18 to one fixed look for the source bitmap, using ImageEffects or
 * a ColorMatrix drawn through a Paint. Each call returns a new bitmap, and other numbers throw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class PhotoFilter {

    private final Bitmap source;
    private final ImageEffects effects = new ImageEffects();

    public PhotoFilter(Context context, Bitmap source) {
        this.source = source;
    }

    public Bitmap applyFilter(int index) {
        return switch (index) {
            // 0 returns an immutable ARGB_8888 copy rather than the source itself.
            case 0 -> source.copy(Bitmap.Config.ARGB_8888, false);
            case 1 -> effects.greyscale(source);
            // Depth 20 adds 40 to red and 20 to green and subtracts 20 from blue, on top of each
            // pixel's luma.
            case 2 -> effects.sepia(source, 20, 2.0, 1.0, -1.0);
            case 3 -> effects.invert(source);
            case 4 -> withMatrix(scale(1.2f, 1.0f, 0.8f));
            case 5 -> withMatrix(scale(0.8f, 1.0f, 1.2f));
            // Each channel becomes 0.8*c + 40, which lifts black to 40 and lowers white to 244.
            case 6 -> withMatrix(new ColorMatrix(new float[] {
                    0.8f, 0, 0, 0, 40,
                    0, 0.8f, 0, 0, 40,
                    0, 0, 0.8f, 0, 40,
                    0, 0, 0, 1, 0}));
            case 7 -> withMatrix(vintage());
            case 8 -> effects.contrast(source, 40);
            case 9 -> effects.brightness(source, 40);
            case 10 -> effects.saturation(source, 60);
            case 11 -> effects.saturation(source, -60);
            case 12 -> effects.gamma(source, 1.5, 1.5, 1.5);
            case 13 -> effects.sharpen(source);
            case 14 -> effects.decreaseColorDepth(source, 64);
            case 15 -> effects.hue(source, 180);
            case 16 -> effects.tint(source, 90);
            case 17 -> effects.boost(source, 1, 30);
            // Greyscale comes first, then contrast 50 (a factor of 2.25) is applied to the grey
            // result.
            case 18 -> effects.contrast(effects.greyscale(source), 50);
            default -> throw new IllegalArgumentException("No filter " + index);
        };
    }

    private Bitmap withMatrix(ColorMatrix matrix) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // A null source rect draws the whole bitmap into a same-size rect, so pixels map one to
        // one and only the colour filter changes them.
        new Canvas(out).drawBitmap(source, null, new Rect(0, 0, w, h), paint);
        return out;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red, green, blue, 1);
        return matrix;
    }

    private static ColorMatrix vintage() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.5f);
        // postConcat applies the red-up, blue-down scale after the half desaturation.
        matrix.postConcat(scale(1.1f, 1.0f, 0.8f));
        return matrix;
    }
}
