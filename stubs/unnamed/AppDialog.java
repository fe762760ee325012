/*
 * Stand-in for the dialog library the mirror screen builds its ad-wait dialog with, which comes
 * as an AAR that no registry here serves. It hands on to the framework's AlertDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class AppDialog extends AlertDialog {
    protected AppDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AppDialog dialog;

        public Builder(Context context) {
            dialog = new AppDialog(context);
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public AppDialog create() {
            return dialog;
        }
    }
}
