/* Hands on to Universal Image Loader 1.9.5: its memory cache of weakly held bitmaps. */
package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class BitmapCache extends WeakMemoryCache {
}
