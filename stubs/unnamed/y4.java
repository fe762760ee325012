/*
 * Stand-in for the support library's context helper, which comes as an AAR that no registry here
 * serves. It hands on to the framework.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public class y4 {
    /**
     * Returns 0 when the permission is granted, -1 when it is not.
     */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
