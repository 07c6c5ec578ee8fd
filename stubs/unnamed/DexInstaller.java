/* Hands on to androidx.multidex (multidex 2.0.1). */
package unnamed;

import android.content.Context;

import androidx.multidex.MultiDex;

public class DexInstaller {
    public static void install(Context context) {
        MultiDex.install(context);
    }
}
