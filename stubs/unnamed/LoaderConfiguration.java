/* Hands on to Universal Image Loader 1.9.5: its ImageLoaderConfiguration, built with a memory cache. */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LoaderConfiguration extends LoaderConfig {
    LoaderConfiguration(ImageLoaderConfiguration configuration) {
        super(configuration);
    }

    public static class Builder {
        private final ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public Builder defaultDisplayOptions(DisplayOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public Builder memoryCache(BitmapCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        public LoaderConfiguration build() {
            return new LoaderConfiguration(builder.build());
        }
    }
}
