/* Hands on to Universal Image Loader 1.9.5: its DisplayImageOptions. */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayOptions {
    final DisplayImageOptions options;

    DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder cacheInMemory() {
            return cacheInMemory(true);
        }

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk() {
            builder.cacheOnDisk(true);
            return this;
        }

        public Builder scaling(ImageScaleType scaleType) {
            builder.imageScaleType(scaleType);
            return this;
        }

        public Builder delayBeforeLoading(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public Builder displayer(ImageDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
