/* Hands on to Universal Image Loader 1.9.5: its image decoder. */
package unnamed;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class LoaderPlugin extends BaseImageDecoder {
    public LoaderPlugin() {
        super(false);
    }
}
