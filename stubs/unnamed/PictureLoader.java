/* Hands on to Universal Image Loader 1.9.5 (com.nostra13.universalimageloader). */
package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureLoader {
    private static PictureLoader instance;
    private final ImageLoader loader = ImageLoader.getInstance();

    public static synchronized PictureLoader getInstance() {
        if (instance == null) {
            instance = new PictureLoader();
        }
        return instance;
    }

    public void init(LoaderConfig config) {
        loader.init(config.configuration);
    }

    /** With null options the configuration's default options apply. */
    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        loader.displayImage(uri, imageView, options == null ? null : options.options);
    }

    public void clearCache() {
        loader.clearMemoryCache();
        loader.clearDiskCache();
    }

    public void release() {
        loader.destroy();
    }
}
