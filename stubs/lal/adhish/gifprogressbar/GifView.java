/*
 * Stand-in for the GIF progress bar library's view (lal.adhish.gifprogressbar), which no registry
 * here serves. It shows the picture it is given, unanimated.
 */
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
