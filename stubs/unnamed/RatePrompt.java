/* Hands on to com.github.hotchemi:android-rate 1.0.1. */
package unnamed;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;

public class RatePrompt {
    public static AppRate with(Context context) {
        return AppRate.with(context);
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        return AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
