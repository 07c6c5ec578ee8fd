/* Stand-in for a remote analytics service: screen opens and closes are not sent anywhere. */
package unnamed;

import android.app.Activity;

public class Analytics {
    public static void start(Activity activity, String screen, String action) {
    }

    public static void stop(Activity activity) {
    }
}
