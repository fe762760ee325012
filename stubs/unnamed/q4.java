/*
 * Stand-in for the support library's activity helper, which comes as an AAR that no registry here
 * serves. It hands on to the framework.
 */
package unnamed;

import android.app.Activity;

public class q4 {
    /**
     * Asks for the permissions; the answer comes to onRequestPermissionsResult with requestCode.
     */
    public static void k(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
