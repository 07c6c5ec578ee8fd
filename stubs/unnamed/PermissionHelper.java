/* Hands on to the platform's own permission check. */
package unnamed;

import android.content.Context;

public class PermissionHelper {
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
