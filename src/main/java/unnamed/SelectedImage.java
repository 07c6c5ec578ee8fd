package unnamed;

import android.net.Uri;

/**
 * The gallery pick that the main screen hands to the editor.
 */
public class SelectedImage {
    public static Uri uri;
}
