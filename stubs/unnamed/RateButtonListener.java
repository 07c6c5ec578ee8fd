/* The button listener of com.github.hotchemi:android-rate 1.0.1. */
package unnamed;

import hotchemi.android.rate.OnClickButtonListener;

public interface RateButtonListener extends OnClickButtonListener {
}
