package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that takes a text for a sticker and hands it to its callback.
 */
public class TextInputDialog extends Dialog {
    public CompleteCallback completeCallback;

    public TextInputDialog(Context context) {
        super(context);
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public interface CompleteCallback {
        void onComplete(View view, String text);
    }
}
