/* Stand-in for a remote start-up service (app-open tracking): it starts nothing. */
package unnamed;

import android.content.Context;

public class StartupManager {
    private static StartupManager instance;

    public static StartupManager getInstance(Context context) {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    public void start() {
    }
}
