/*
 * Blurs a bitmap by shrinking it to 40%, running three rounds of a horizontal then a vertical box
 * blur on its pixel array, and scaling the result back to the source size. Working small cuts the
 * cost, and repeated box blurs approximate a Gaussian blur.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurBuilder {

    private static final float SCALE = 0.4f;
    private static final int PASSES = 3;

    public BlurBuilder(Context context) {
    }

    public Bitmap blur(Bitmap image, int radius) {
        if (image == null) {
            return null;
        }
        int width = Math.max(1, Math.round(image.getWidth() * SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The radius shrinks with the image and is split over the passes: radius 25 gives
        // round(25*0.4/3) = 3, a 7-pixel window.
        int r = Math.max(1, Math.round(radius * SCALE / PASSES));
        for (int pass = 0; pass < PASSES; pass++) {
            // Each round blurs rows from pixels into buffer, then columns from buffer back into
            // pixels, so the finished image ends in pixels.
            boxBlur(pixels, buffer, height, width, width, 1, r);
            boxBlur(buffer, pixels, width, height, 1, width, r);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, image.getWidth(), image.getHeight(), true);
    }

    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int r) {
        int size = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Indices past either end are clamped, so the border pixel is repeated to fill the
                // window.
                int c = in[base + Math.max(0, Math.min(length - 1, i)) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // The window sum slides: after the average is written, the pixel entering at i+r+1
                // is added and the one leaving at i-r is removed, both clamped. Alpha uses >>> so
                // a set top bit is not sign-extended.
                out[base + i * step] = (a / size) << 24 | (red / size) << 16 | (green / size) << 8 | blue / size;
                int add = in[base + Math.min(length - 1, i + r + 1) * step];
                int remove = in[base + Math.max(0, i - r) * step];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                blue += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }
}
