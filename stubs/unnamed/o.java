/*
 * Stand-in for the support library's alert dialog, which comes as an AAR that no registry here
 * serves. It hands on to the framework's AlertDialog: o.a builds one with a(), h sets a button.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class o extends AlertDialog {
    protected o(Context context) {
        super(context);
    }

    /**
     * Sets the button whichButton (-1 positive, -2 negative, -3 neutral).
     */
    public void h(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    public static class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public o a() {
            return new o(context);
        }
    }
}
