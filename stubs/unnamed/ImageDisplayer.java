/* Hands on to Universal Image Loader 1.9.5: shows a loaded image with a fade-in of the given milliseconds. */
package unnamed;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageDisplayer extends FadeInBitmapDisplayer {
    public ImageDisplayer(int durationMillis) {
        super(durationMillis);
    }
}
