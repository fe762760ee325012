/*
 * Tests the Save button on the mirror screen. Save draws the root layout into a numbered JPEG
 * under AppData.folderName, records its path in AppData.savedImagePath and opens the Save screen
 * showing it. With an interstitial ad loaded, a wait dialog with a gif view shows first. After
 * three seconds it closes, the ad is used up and the Save screen opens. If the folder cannot be
 * made, a toast appears and no screen opens.
 */
package com.melsaro.metal.CrazyEchoMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_SaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lal.adhish.gifprogressbar.GifView;
import unnamed.AppData;
import unnamed.AppDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorSaveTest {
    /**
     * The file the n-th save writes.
     */
    static File saved(int n) {
        return new File(Environment.getExternalStorageDirectory(), AppData.folderName + "/Echo_Mirror_Magic_" + n + ".jpeg");
    }

    @Test
    public void saveWritesNumberedJpegsAndShowsTheLatest() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        // The file and path are checked right after the click with no looper time, so the write
        // happens within the click.
        mirror.saveButton.performClick();

        assertEquals(saved(1).getPath(), AppData.savedImagePath);
        Bitmap jpeg = BitmapFactory.decodeFile(saved(1).getPath());
        // The JPEG has the root layout's exact size.
        assertEquals(mirror.rootLayout.getWidth(), jpeg.getWidth());
        assertEquals(mirror.rootLayout.getHeight(), jpeg.getHeight());
        // The top-left corner shows the first background picture, tomato red.
        int corner = jpeg.getPixel(2, 2);
        // JPEG is lossy, so each channel is allowed within 7 of the expected value.
        assertTrue(Math.abs(Color.red(corner) - 255) < 8 && Math.abs(Color.green(corner) - 99) < 8 && Math.abs(Color.blue(corner) - 71) < 8);

        // The Save screen's first content view shows exactly the pixels decoded from the file.
        CRAZY_SaveActivity save = Screens.follow(mirror, CRAZY_SaveActivity.class);
        ImageView picture = (ImageView) ((ViewGroup) save.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(jpeg.sameAs(((BitmapDrawable) picture.getDrawable()).getBitmap()));

        // A fresh mirror screen's save takes number 2 because file 1 already exists.
        Screens.mirror(Screens.cutOut(200, 100)).saveButton.performClick();
        assertTrue(saved(2).exists());
        assertEquals(saved(2).getPath(), AppData.savedImagePath);
    }

    @Test
    public void saveWithAnAdLoadedShowsItThenTheSaveScreen() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        // serveForTest marks an ad as loaded. The save then writes the file but opens no screen
        // yet, and shows an AppDialog holding a GifView.
        mirror.interstitialAd.serveForTest();
        mirror.saveButton.performClick();
        assertTrue(saved(1).exists());
        assertNull(shadowOf(mirror).peekNextStartedActivity());
        AppDialog wait = (AppDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(wait.findViewById(R.id.gifView) instanceof GifView);

        // Three seconds of looper time end the wait.
        Screens.idle(3000);
        assertFalse(wait.isShowing());
        assertFalse(mirror.interstitialAd.isAdLoaded());
        Screens.follow(mirror, CRAZY_SaveActivity.class);

        // An ad that is gone when the wait ends: the save screen opens all the same.
        mirror.interstitialAd.serveForTest();
        mirror.saveButton.performClick();
        wait = (AppDialog) ShadowDialog.getLatestDialog();
        // The ad is reloaded while the wait dialog is up.
        mirror.interstitialAd.loadAd();
        Screens.idle(3000);
        assertFalse(wait.isShowing());
        Screens.follow(mirror, CRAZY_SaveActivity.class);
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndStaysOnTheMirrorScreen() throws Exception {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        // A file where the folder should be: the picture can't be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppData.folderName).createNewFile());
        mirror.saveButton.performClick();
        // The three seconds cover the delayed steps of an ad-free save before the toast and the
        // started activity are checked.
        Screens.idle(3000);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mirror).peekNextStartedActivity());
    }
}
