/*
 * Stand-in for the dialog library the cut screen shows its wait dialog with, which comes as an
 * AAR that no registry here serves. It hands on to the framework's ProgressDialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog extends ProgressDialog {
    protected WaitDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final WaitDialog dialog;

        public Builder(Context context) {
            dialog = new WaitDialog(context);
        }

        public Builder title(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder content(String content) {
            dialog.setMessage(content);
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            dialog.setIndeterminate(indeterminate);
            dialog.setMax(max);
            return this;
        }

        public WaitDialog build() {
            return dialog;
        }
    }
}
