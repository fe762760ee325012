package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A text sticker: the screens keep a reference to one and take it in and out of edit mode.
 */
public class TextStickerView extends View {
    public boolean inEdit;
    public String text;

    public TextStickerView(Context context) {
        super(context);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
