/* Hands on to Universal Image Loader 1.9.5: its image scale types. */
package unnamed;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class ImageScaling {
    public static final ImageScaleType NONE = ImageScaleType.NONE;
    public static final ImageScaleType EXACTLY = ImageScaleType.EXACTLY;
}
