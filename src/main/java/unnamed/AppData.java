package unnamed;

import android.graphics.Bitmap;

/**
 * State handed from one screen to the next.
 */
public class AppData {
    /**
     * The folder under external storage that saved pictures go to.
     */
    public static String folderName = "EchoMirror";
    /**
     * The path of the picture the mirror screen saved last.
     */
    public static String savedImagePath;
    /**
     * The cut-out that the mirror screen builds its frames from.
     */
    public static Bitmap selectedBitmap;
}
