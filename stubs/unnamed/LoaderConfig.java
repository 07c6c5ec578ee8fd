/* Hands on to Universal Image Loader 1.9.5: its ImageLoaderConfiguration. */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LoaderConfig {
    final ImageLoaderConfiguration configuration;

    LoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Builder {
        private final ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public Builder setPlugin(LoaderPlugin plugin) {
            builder.imageDecoder(plugin);
            return this;
        }

        public Builder setDisplayOptions(DisplayOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public LoaderConfig build() {
            return new LoaderConfig(builder.build());
        }
    }
}
