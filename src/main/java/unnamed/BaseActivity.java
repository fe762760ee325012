package unnamed;

import android.app.Activity;

/**
 * The app's base activity: the cut and mirror screens extend it.
 */
public class BaseActivity extends Activity {
}
