/*
 * Follows a cut-out from the mirror screen into the eraser screen and back. The mirror writes its
 * composite to a temp file and passes that file's Uri to the eraser. A drag on the eraser's
 * drawing view clears pixels, and a click on the layout's first child stores the erased bitmap in
 * AppData.selectedBitmap and finishes. Given the eraser's result, the mirror rebuilds its frames
 * and writes a new temp file.
 */
package com.melsaro.metal.CrazyEchoMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_ImageEraseActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEraseTest {
    @Test
    public void erasedPixelsComeBackInRebuiltFrames() {
        // The cut-out is red all over, so any transparent pixel later can only come from erasing.
        Bitmap cutOut = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(cutOut);
        // The Uri written on open is kept so the eraser's image_Uri extra can be checked against
        // it.
        Uri firstTemp = CRAZY_MirrorMagicActivity.savedImageUri;

        mirror.eraserButton.performClick();
        assertEquals(CRAZY_MirrorMagicActivity.eraseRequestCode, shadowOf(mirror).peekNextStartedActivityForResult().requestCode);
        CRAZY_ImageEraseActivity eraser = Screens.follow(mirror, CRAZY_ImageEraseActivity.class);
        assertEquals(firstTemp.toString(), eraser.getIntent().getStringExtra("image_Uri"));
        // The eraser works on a 240 px wide bitmap, not the 300 px cut-out, and the drag
        // coordinates are in that bitmap's space.
        assertEquals(240, eraser.erasedBitmap.getWidth());

        // The content view's first child is the eraser layout. Its child 1 takes the drag and its
        // child 0 is clicked to finish.
        ViewGroup layout = (ViewGroup) ((ViewGroup) eraser.findViewById(android.R.id.content)).getChildAt(0);
        // The finger moves along row 100 from x 20 to x 200. (100,100) lies on the path and is
        // cleared, while (100,20), 80 px above it, stays red.
        Screens.drag(layout.getChildAt(1), 20, 100, 100, 100, 200, 100);
        assertEquals(Color.TRANSPARENT, eraser.erasedBitmap.getPixel(100, 100));
        assertEquals(Color.RED, eraser.erasedBitmap.getPixel(100, 20));

        layout.getChildAt(0).performClick();
        assertSame(eraser.erasedBitmap, AppData.selectedBitmap);
        assertTrue(eraser.isFinishing());
        // Hands the eraser's result to the mirror as the answer to its request.
        shadowOf(mirror).receiveResult(eraser.getIntent(), shadowOf(eraser).getResultCode(), null);

        // The composite stretches the erased picture to 90%: the erased row 100 lands on row 90.
        Bitmap rebuilt = mirror.currentBitmap;
        assertEquals(192, rebuilt.getWidth());
        assertEquals(Color.TRANSPARENT, rebuilt.getPixel(90, 90));
        assertEquals(Color.RED, rebuilt.getPixel(90, 20));
        // After the rebuild only frame 1 shows, every frame image shows the new bitmap, and the
        // new temp file holds the same pixels.
        MirrorMagicActivityTest.onlyFrame(mirror, 1);
        assertTrue(BitmapFactory.decodeFile(CRAZY_MirrorMagicActivity.savedImageUri.getPath()).sameAs(rebuilt));
    }
}
