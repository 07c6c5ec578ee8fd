/* Stand-in for a remote crash-reporting service: nothing is reported. */
package unnamed;

import android.app.Application;

public class CrashReporter {
    public static void init(Application application, String apiKey) {
    }
}
