/*
 * Tests the mirror screen, opened through Screens.mirror with a 200x100 cut-out that is red on its
 * left half and transparent on its right. The tests check the working bitmap and its mirrored
 * copy, and the twelve frames in the zoom-pan layout, of which only one shows at a time. They also
 * cover the frames and backgrounds panels, background pictures from resources or a picked photo,
 * flipping, the back key, and pinch and drag gestures. shown and onlyFrame are reused by the other
 * test classes. pinch builds the two-finger events.
 */
package com.melsaro.metal.CrazyEchoMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorMagicActivityTest {
    /**
     * The cast assumes the view holds a BitmapDrawable; any other drawable fails with a
     * ClassCastException.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Checks that frame `visible` (1 to 12) is the only frame shown, and that each of its images shows the bitmap. */
    static void onlyFrame(CRAZY_MirrorMagicActivity mirror, int visible) {
        // The first 12 children of zoomPanLayout are the frames in order, child i being frame i+1.
        // Every image in every frame, hidden or not, must show the very same currentBitmap
        // instance.
        for (int i = 0; i < 12; i++) {
            ViewGroup frame = (ViewGroup) mirror.zoomPanLayout.getChildAt(i);
            assertEquals("frame " + (i + 1), i + 1 == visible ? View.VISIBLE : View.INVISIBLE, frame.getVisibility());
            for (int k = 0; k < frame.getChildCount(); k++) {
                assertSame(mirror.currentBitmap, shown((ImageView) frame.getChildAt(k)));
            }
        }
    }

    /**
     * Places two fingers symmetrically about (160,200), each offset by spread on both axes. A
     * spread of 60 gives (100,140) and (220,260). The finger distance is spread times 2√2, so
     * going from 60 to 120 doubles it.
     */
    static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200 + (i == 0 ? -spread : spread);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, with zero meta state, buttons, device, edge flags, source and flags, and a
        // precision of 1 on both axes.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void openingBuildsTheFramesFromTheCutOut() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        // The 200x100 cut-out is held as a 160x70 working bitmap.
        assertEquals(160, mirror.currentBitmap.getWidth());
        assertEquals(70, mirror.currentBitmap.getHeight());
        onlyFrame(mirror, 1);
        // The mirrored copy is a horizontal flip: column 10 of the 160 px bitmap lands on column
        // 160 - 1 - 10 = 149.
        assertEquals(mirror.currentBitmap.getPixel(10, 10), mirror.mirroredBitmap.getPixel(149, 10));

        // The Temp folder holds exactly one file, the one savedImageUri names, and it decodes to
        // the working bitmap's pixels.
        File temp = new File(Environment.getExternalStorageDirectory(), "Temp");
        assertEquals(1, temp.list().length);
        File written = new File(CRAZY_MirrorMagicActivity.savedImageUri.getPath());
        assertEquals(temp, written.getParentFile());
        assertTrue(BitmapFactory.decodeFile(written.getPath()).sameAs(mirror.currentBitmap));

        // The close-zoom button shows on the first open and a click hides it as GONE. A later open
        // starts with it already GONE.
        assertEquals(View.VISIBLE, mirror.closeZoomButton.getVisibility());
        mirror.closeZoomButton.performClick();
        assertEquals(View.GONE, mirror.closeZoomButton.getVisibility());
        assertEquals(View.GONE, Screens.mirror(Screens.cutOut(200, 100)).closeZoomButton.getVisibility());
    }

    @Test
    public void framesPanelTogglesAndEachButtonShowsItsFrame() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        // The backgrounds panel is opened first, so the check covers the mirror button switching
        // panels as well as opening one.
        mirror.backgroundButton.performClick();
        mirror.mirrorButton.performClick();
        assertEquals(View.VISIBLE, mirror.framesScroll.getVisibility());
        assertEquals(View.INVISIBLE, mirror.backgroundsScroll.getVisibility());
        ViewGroup buttons = (ViewGroup) mirror.framesScroll.getChildAt(0);
        // Clicking from the last button to the first shows that each click also hides the frame
        // shown before, including frame 1 from the open.
        for (int i = 12; i >= 1; i--) {
            buttons.getChildAt(i - 1).performClick();
            onlyFrame(mirror, i);
        }
        // A second click on the same button closes the frames panel.
        mirror.mirrorButton.performClick();
        assertEquals(View.INVISIBLE, mirror.framesScroll.getVisibility());
    }

    @Test
    public void backgroundsPanelSetsPicturesAndAcceptsOnlyLandscapePhotos() throws Exception {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        mirror.backgroundButton.performClick();
        assertEquals(View.VISIBLE, mirror.backgroundsScroll.getVisibility());
        ViewGroup buttons = (ViewGroup) mirror.backgroundsScroll.getChildAt(0);
        // The first ten buttons map to the drawables crazy_bg1 to crazy_bg10. The pixel at (5,5)
        // is compared with the decoded resource.
        for (int i = 10; i >= 1; i--) {
            buttons.getChildAt(i - 1).performClick();
            int id = mirror.getResources().getIdentifier("crazy_bg" + i, "drawable", mirror.getPackageName());
            assertEquals(BitmapFactory.decodeResource(mirror.getResources(), id).getPixel(5, 5), shown(mirror.backgroundImage).getPixel(5, 5));
        }

        buttons.getChildAt(10).performClick();
        assertEquals(20, shadowOf(mirror).peekNextStartedActivityForResult().requestCode);
        assertEquals("image/*", shadowOf(mirror).peekNextStartedActivityForResult().intent.getType());
        // A 900x300 photo is wider than tall, so it is accepted.
        Bitmap landscape = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.GREEN);
        Screens.answer(mirror, Activity.RESULT_OK, new Intent().setData(Screens.photo(landscape)));
        // Shrunk to fit the screen, the photo keeps its 3:1 ratio.
        assertTrue(shown(mirror.backgroundImage).getWidth() <= mirror.screenWidth);
        assertEquals(3.0, shown(mirror.backgroundImage).getWidth() / (double) shown(mirror.backgroundImage).getHeight(), 0.1);
        assertEquals(Color.GREEN, shown(mirror.backgroundImage).getPixel(5, 5));

        // A 300x900 photo is refused with a toast, and the background keeps the same bitmap
        // instance.
        Bitmap before = shown(mirror.backgroundImage);
        buttons.getChildAt(10).performClick();
        Screens.answer(mirror, Activity.RESULT_OK, new Intent().setData(Screens.photo(Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888))));
        assertEquals("Incompatable Image !!! Width should be greater that height.", ShadowToast.getTextOfLatestToast());
        assertSame(before, shown(mirror.backgroundImage));
    }

    @Test
    public void flipMirrorsTheFramesAndTwiceRestoresThem() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        Bitmap original = mirror.currentBitmap;
        // Before the flip, (10,10) is red and (149,10) is transparent; afterwards the two are
        // swapped. Frame 1 stays the only frame shown, now with the new bitmap.
        mirror.flipButton.performClick();
        assertEquals(Color.TRANSPARENT, mirror.currentBitmap.getPixel(10, 10));
        assertEquals(Color.RED, mirror.currentBitmap.getPixel(149, 10));
        onlyFrame(mirror, 1);
        mirror.flipButton.performClick();
        // A second flip gives back the original pixels in a new bitmap, so sameAs is checked
        // rather than identity.
        assertTrue(original.sameAs(mirror.currentBitmap));
    }

    @Test
    public void backClosesAnOpenPanelBeforeTheScreen() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        // The back key first closes an open panel, whichever it is. Only with no panel open does
        // it finish the screen.
        mirror.mirrorButton.performClick();
        mirror.onBackPressed();
        assertEquals(View.INVISIBLE, mirror.framesScroll.getVisibility());
        mirror.backgroundButton.performClick();
        mirror.onBackPressed();
        assertEquals(View.INVISIBLE, mirror.backgroundsScroll.getVisibility());
        assertFalse(mirror.isFinishing());
        mirror.onBackPressed();
        assertTrue(mirror.isFinishing());
    }

    @Test
    public void pinchZoomsAndDragPans() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        View zoom = mirror.zoomPanLayout;
        View frame = mirror.firstFrameLayout;
        // The first finger goes down at (100,140), where pinch places finger 0 at a spread of 60.
        Screens.touch(zoom, MotionEvent.ACTION_DOWN, 100, 140);
        // Shifting 1 into the action's pointer-index bits marks the second finger as the one going
        // down, and later up.
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60));
        // The spread rises to 120, doubling the finger distance. The frame ends scaled by more
        // than 1.4, equally in both axes.
        for (int spread = 70; spread <= 120; spread += 10) {
            zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        }
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120));
        // (40,80) is where finger 0 stands at a spread of 120.
        Screens.touch(zoom, MotionEvent.ACTION_UP, 40, 80);
        assertTrue(frame.getScaleX() > 1.4f);
        assertEquals(frame.getScaleX(), frame.getScaleY(), 0.001f);

        // A one-finger drag from (100,100) to (150,140) moves the frame by exactly (50,40), even
        // though it is zoomed.
        float x = frame.getTranslationX();
        float y = frame.getTranslationY();
        Screens.drag(zoom, 100, 100, 130, 110, 150, 140);
        assertEquals(x + 50, frame.getTranslationX(), 0.001f);
        assertEquals(y + 40, frame.getTranslationY(), 0.001f);
    }
}
