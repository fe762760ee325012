/*
 * Tests stickers on the mirror screen. addSticker opens the sticker picker with request code 5,
 * clicks one choice and hands the picker's result back. The new StickerView is then the last child
 * of rootLayout and becomes activeStickerView. Edit mode is detected by drawing the view and
 * finding the red delete handle 66 px up and left of its centre. The tests check that only the
 * newest sticker is in edit mode, that touches elsewhere end it, and that dragging moves a
 * sticker. They also check that the corner handle scales it and the delete handle removes it.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_AddStickerActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    /** Picks sticker `index` (0: a red circle 120 px across, 1: a green square) and returns it on the mirror screen. */
    static StickerView addSticker(CRAZY_MirrorMagicActivity mirror, int index) {
        mirror.stickerButton.performClick();
        assertEquals(5, shadowOf(mirror).peekNextStartedActivityForResult().requestCode);
        CRAZY_AddStickerActivity picker = Screens.start(CRAZY_AddStickerActivity.class,
                shadowOf(mirror).peekNextStartedActivityForResult().intent);
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
        assertTrue(picker.isFinishing());
        // The picker's own result code is passed back with null data.
        Screens.answer(mirror, shadowOf(picker).getResultCode(), null);
        return (StickerView) mirror.rootLayout.getChildAt(mirror.rootLayout.getChildCount() - 1);
    }

    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** In edit mode the delete handle shows just outside the bitmap's top-left corner. */
    static boolean inEdit(StickerView sticker) {
        // Sticker 0's circle is 120 px across, so its bitmap corner sits 60 px from the centre.
        // The point 66 px out lies beyond the circle, so red there can only be the handle.
        return drawn(sticker).getPixel(sticker.getWidth() / 2 - 66, sticker.getHeight() / 2 - 66) == Color.RED;
    }

    @Test
    public void pickedStickersGoOverTheCompositionOneInEditAtATime() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        StickerView first = addSticker(mirror, 0);
        Bitmap picked = ((BitmapDrawable) CRAZY_AddStickerActivity.stickerDrawable).getBitmap();
        assertEquals(Color.RED, picked.getPixel(60, 60));
        // The picked bitmap is drawn centred in the view.
        assertEquals(Color.RED, drawn(first).getPixel(first.getWidth() / 2, first.getHeight() / 2));
        assertSame(first, CRAZY_MirrorMagicActivity.activeStickerView);
        assertTrue(inEdit(first));

        StickerView second = addSticker(mirror, 1);
        assertSame(second, CRAZY_MirrorMagicActivity.activeStickerView);
        assertTrue(inEdit(second));
        assertFalse(inEdit(first));
        assertEquals(2, mirror.stickerViews.size());
    }

    @Test
    public void handlesDeleteMoveAndScaleAndOtherTouchesEndEditing() {
        CRAZY_MirrorMagicActivity mirror = Screens.mirror(Screens.cutOut(200, 100));
        StickerView sticker = addSticker(mirror, 0);
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;

        // Touches outside the bitmap fall through; a touch on the zoom view or Save ends edit mode,
        // and a tap on the sticker brings it back.
        assertFalse(Screens.touch(sticker, MotionEvent.ACTION_DOWN, 5, 5));
        Screens.touch(mirror.zoomPanLayout, MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(inEdit(sticker));
        // A drag with a single point is a tap: down and up at the centre.
        Screens.drag(sticker, cx, cy);
        assertTrue(inEdit(sticker));
        mirror.saveButton.performClick();
        assertFalse(inEdit(sticker));
        // A tap puts the sticker back in edit mode before it is moved.
        Screens.drag(sticker, cx, cy);

        // A drag on the bitmap moves it 60 px right.
        Screens.drag(sticker, cx, cy, cx + 30, cy, cx + 60, cy);
        Bitmap moved = drawn(sticker);
        assertEquals(Color.RED, moved.getPixel((int) cx + 100, (int) cy));
        assertEquals(Color.TRANSPARENT, moved.getPixel((int) cx - 40, (int) cy));

        // The corner handle, dragged twice as far from the centre, doubles the sticker.
        float centreX = cx + 60;
        // The handle starts at (centreX+60, cy+60) and ends at (centreX+120, cy+120). The distance
        // from the centre doubles, so the radius becomes 120 and centreX-100 now falls inside the
        // circle.
        Screens.drag(sticker, centreX + 60, cy + 60, centreX + 90, cy + 90, centreX + 120, cy + 120);
        assertEquals(Color.RED, drawn(sticker).getPixel((int) centreX - 100, (int) cy));

        // The delete handle sits on the doubled bitmap's top-left corner.
        mirror.onActivityResult(5, Activity.RESULT_OK, new Intent());
        // The tap brings back edit mode. The down at (centreX-120, cy-120), the doubled bitmap's
        // top-left corner, hits the delete handle, which removes the sticker from both the layout
        // and stickerViews while one sticker view remains in the list.
        Screens.drag(sticker, centreX, cy);
        Screens.touch(sticker, MotionEvent.ACTION_DOWN, centreX - 120, cy - 120);
        assertEquals(-1, mirror.rootLayout.indexOfChild(sticker));
        assertFalse(mirror.stickerViews.contains(sticker));
        assertEquals(1, mirror.stickerViews.size());
    }
}
