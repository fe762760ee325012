/*
 * Stand-in for the support library's file provider, which comes as an AAR that no registry here
 * serves. It builds the content Uri with the framework's Uri.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    /**
     * Returns content://authority/<the file's absolute path>.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
