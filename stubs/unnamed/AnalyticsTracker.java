/* Stand-in for a remote analytics tracker: screen opens and closes are not sent anywhere. */
package unnamed;

import android.app.Activity;

public class AnalyticsTracker {
    public static void trackStart(Activity activity, String screen, String action) {
    }

    public static void trackStop(Activity activity) {
    }
}
