/*
 * Picks a power-of-two BitmapFactory sample size from the bounds stored in options and a requested
 * size.
 */
package unnamed;

import android.graphics.BitmapFactory;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        int inSampleSize = 1;
        // For example, 4000x3000 to 500x500: the halves 2000 and 1500 pass at 1 and at 2, then 375
        // fails at 4, so the result is 4.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
