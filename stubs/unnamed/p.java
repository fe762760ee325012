/*
 * Stand-in for the support library's activity, which comes as an AAR that no registry here serves.
 */
package unnamed;

import android.app.Activity;

public class p extends Activity {
}
