/*
 * Drives the image-cut screen under Robolectric. Each test paints a synthetic photo into the home
 * screen's static selected image and starts the screen through Screens. It then feeds touches and
 * button clicks. It checks the screen's views, its static state such as CropView.points and
 * sourceBitmap, toasts, dialogs and the next activity started. State left by one open carries into
 * the next open in the same test, which the help-overlay and banner tests rely on. outline draws a
 * square loop that stops short of its start, and the crop view is expected to close the loop
 * itself.
 */
package com.melsaro.metal.CrazyEchoMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;


import com.facebook.ads.AdView;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_HomeActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_ImageCutActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_ImageCutActivity.CropView;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppData;
import unnamed.WaitDialog;

/**
 * Native graphics make Bitmap pixels and Canvas drawing real, so the getPixel checks on drawn and
 * cut results compare actual colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCutActivityTest {
    /** A 200x150 landscape photo, red in its top-left quarter and blue elsewhere. */
    static CRAZY_ImageCutActivity open() {
        // ARGB_8888 keeps colours exact, so getPixel can be compared with Color.RED and Color.BLUE
        // directly.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The rectangle's right and bottom edges are exclusive, so red covers x 0..99 and y 0..74,
        // exactly the top-left quarter of 200x150.
        new Canvas(photo).drawRect(0, 0, 100, 75, red);
        // The cut screen takes its photo from this static field, so it must be set before the
        // screen starts.
        CRAZY_HomeActivity.selectedImage = photo;
        return Screens.start(CRAZY_ImageCutActivity.class, new Intent());
    }

    /** Outlines the square 20..180 with a finger, 16 points a side, without coming back to the start. */
    static void outline(CRAZY_ImageCutActivity cut) {
        // The array holds 64 points as x,y pairs: four sides of 16 points each.
        float[] xy = new float[2 * 64];
        for (int i = 0; i < 16; i++) {
            // step runs 20, 30 … 170, so each side stops one step short of the next corner. The
            // top runs (20,20)..(170,20), the right (180,20)..(180,170), the bottom
            // (180,180)..(30,180) and the left (20,180)..(20,30). The path ends 10 px below the
            // start.
            float step = 20 + 10 * i;
            float[][] sides = {{step, 20}, {180, step}, {200 - step, 180}, {20, 200 - step}};
            for (int s = 0; s < 4; s++) {
                // The index s*16+i keeps each side's points together, so the finger goes round the
                // square in order instead of jumping between sides.
                xy[2 * (s * 16 + i)] = sides[s][0];
                xy[2 * (s * 16 + i) + 1] = sides[s][1];
            }
        }
        // drag adds the finger's down at the first point and its lift at (20,30), the last point.
        Screens.drag(cut.cropView, xy);
    }

    @Test
    public void helpOverlayShowsOnTheFirstOpenOnly() {
        CRAZY_ImageCutActivity first = open();
        // On the first open the overlay is visible. Its close button hides it as INVISIBLE, and
        // the next open starts with it GONE.
        assertEquals(View.VISIBLE, first.closeView.getVisibility());
        first.closeButton.performClick();
        assertEquals(View.INVISIBLE, first.closeView.getVisibility());

        assertEquals(View.GONE, open().closeView.getVisibility());
    }

    @Test
    public void drawingShowsTheMagnifierAndClosesTheOutline() {
        CRAZY_ImageCutActivity cut = open();
        // A finger going down on the crop view is enough to bring up the magnifier.
        Screens.touch(cut.cropView, MotionEvent.ACTION_DOWN, 60, 60);
        assertEquals(View.VISIBLE, CRAZY_ImageCutActivity.magnifierContainer.getVisibility());
        // At (150,100) the 100 px window spans photo x 100..199 and y 50..149. So magnified
        // (95,95) maps to (195,145), still inside the 200x150 bitmap.
        Screens.touch(cut.cropView, MotionEvent.ACTION_MOVE, 150, 100);
        Bitmap magnified = ((BitmapDrawable) CRAZY_ImageCutActivity.magnifier.getDrawable()).getBitmap();
        assertEquals(100, magnified.getWidth());
        // The 100 px window is centred on the finger: its corner is the photo's pixel at (100, 50).
        assertEquals(CRAZY_ImageCutActivity.sourceBitmap.getPixel(100, 50), magnified.getPixel(0, 0));
        assertEquals(CRAZY_ImageCutActivity.sourceBitmap.getPixel(195, 145), magnified.getPixel(95, 95));

        // The outline's last point is 10 px from its first. The first and last recorded points
        // match only because the view appends the start point when the loop closes. Lifting the
        // finger hides the magnifier.
        outline(cut);
        int drawn = CropView.points.size();
        assertTrue(drawn > 12);
        assertEquals(CropView.points.get(0), CropView.points.get(drawn - 1));
        assertEquals(View.GONE, CRAZY_ImageCutActivity.magnifierContainer.getVisibility());
    }

    @Test
    public void shortStrokeStaysOpen() {
        CRAZY_ImageCutActivity cut = open();
        // Three steps of 10 px from the down point form an outline too short to close.
        Screens.drag(cut.cropView, 20, 20, 30, 30, 40, 40, 50, 50);
        // The finger's lift is a point too.
        assertEquals(5, CropView.points.size());
        // freeDrawing still being true means the short stroke was not closed into an outline.
        assertTrue(cut.cropView.freeDrawing);
    }

    @Test
    public void rotateTurnsNinetyDegreesATapAndResetClears() {
        CRAZY_ImageCutActivity cut = open();
        // The dimensions are read before any rotation so each tap can be checked against them.
        int width = CRAZY_ImageCutActivity.sourceBitmap.getWidth();
        int height = CRAZY_ImageCutActivity.sourceBitmap.getHeight();
        outline(cut);

        // One tap swaps width and height, 200x150 becoming 150x200, and clears the drawn outline.
        cut.rotateButton.performClick();
        assertEquals(height, CRAZY_ImageCutActivity.sourceBitmap.getWidth());
        assertEquals(width, CRAZY_ImageCutActivity.sourceBitmap.getHeight());
        assertEquals(0, CropView.points.size());

        // A second tap makes a half turn overall, so the size is back to 200x150. The red quarter
        // moves from the top left to the bottom right: (190,140) is red and (10,10) is blue.
        cut.rotateButton.performClick();
        Bitmap turned = CRAZY_ImageCutActivity.sourceBitmap;
        assertEquals(width, turned.getWidth());
        // Upside down: the red quarter is now at the bottom right.
        assertEquals(Color.RED, turned.getPixel(width - 10, height - 10));
        assertEquals(Color.BLUE, turned.getPixel(10, 10));

        // The rotation cleared the points, so a fresh outline is drawn before Done can produce a
        // result.
        outline(cut);
        cut.doneButton.performClick();
        assertNotNull(((BitmapDrawable) cut.resultImage.getDrawable()).getBitmap());
        cut.resetButton.performClick();
        assertNull(((BitmapDrawable) cut.resultImage.getDrawable()).getBitmap());
        assertEquals(0, CropView.points.size());
    }

    @Test
    public void doneWithoutOutlineAsksForOne() {
        CRAZY_ImageCutActivity cut = open();
        // Done with no outline only shows the toast. A second of looper time passes, and still no
        // activity is started.
        cut.doneButton.performClick();
        assertEquals("plase Crop it", ShadowToast.getTextOfLatestToast());
        Screens.idle(1000);
        assertNull(shadowOf(cut).getNextStartedActivity());
    }

    @Test
    public void doneCutsOutTheOutlineAndOpensTheMirrorScreen() {
        CRAZY_ImageCutActivity cut = open();
        outline(cut);
        cut.doneButton.performClick();

        Bitmap result = ((BitmapDrawable) cut.resultImage.getDrawable()).getBitmap();
        // (100,100) lies inside the outlined square and keeps the photo's red. (300,220) lies
        // outside it and is fully transparent.
        assertEquals(Color.RED, result.getPixel(100, 100));
        assertEquals(0, Color.alpha(result.getPixel(300, 220)));
        // While the cut is handed over, a WaitDialog titled "Please Wait" is showing.
        WaitDialog wait = (WaitDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait", shadowOf(wait).getTitle());

        // After a second of looper time the dialog is dismissed and the mirror screen has been
        // started. follow throws unless that screen was the last one started.
        Screens.idle(1000);
        assertFalse(wait.isShowing());
        Screens.follow(cut, CRAZY_MirrorMagicActivity.class);
        // The bitmap handed to the mirror screen is as wide as the cut screen's root layout. It
        // keeps the same inside and outside pixels as the result image.
        assertEquals(cut.rootLayout.getWidth(), AppData.selectedBitmap.getWidth());
        assertEquals(Color.RED, AppData.selectedBitmap.getPixel(100, 100));
        assertEquals(0, Color.alpha(AppData.selectedBitmap.getPixel(300, 220)));
    }

    @Test
    public void bannerBarShowsOnlyWithANetwork() {
        // Robolectric reports an active network by default, so the banner bar shows and
        // banner_container's first child is an ad view.
        CRAZY_ImageCutActivity online = open();
        assertEquals(View.VISIBLE, online.baannnerbottom.getVisibility());
        assertTrue(((LinearLayout) online.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info cleared, the next open hides the banner bar as GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open().baannnerbottom.getVisibility());
    }
}
