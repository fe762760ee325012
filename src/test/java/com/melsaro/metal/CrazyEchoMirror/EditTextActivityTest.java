/*
 * Drives the text-sticker editor under Robolectric with native graphics. Each test opens the
 * editor from a mirror screen built on a 200 by 100 cut-out, then works its views (text field,
 * font strip, sliders, colour and gravity dialogs, gallery and done buttons) and checks the text
 * view, canvas frame, saved file and preferences. The helpers find SeekBars by walking the view
 * tree, set picker channels, and click dialog buttons before running pending main-looper work.
 */
package com.melsaro.metal.CrazyEchoMirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_EditTextActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.ColorPickerDialog;
import unnamed.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTextActivityTest {
    /**
     * Kept so the last test can hand the editor's result back to the same mirror screen.
     */
    CRAZY_MirrorMagicActivity mirror;
    /**
     * The intent the mirror used to start the editor; receiveResult needs it to match the pending
     * request.
     */
    Intent request;

    CRAZY_EditTextActivity open() {
        mirror = Screens.mirror(Screens.cutOut(200, 100));
        mirror.textButton.performClick();
        // The text button starts the editor for a result under request code 6.
        assertEquals(6, shadowOf(mirror).peekNextStartedActivityForResult().requestCode);
        request = shadowOf(mirror).peekNextStartedActivityForResult().intent;
        return Screens.start(CRAZY_EditTextActivity.class, request);
    }

    /** The SeekBars under root, in the order they were added. */
    static List<SeekBar> sliders(View root) {
        // The walk is depth-first, so sliders come in child order and a group's sliders come
        // before those of its later siblings.
        List<SeekBar> found = new ArrayList<>();
        if (root instanceof SeekBar) {
            found.add((SeekBar) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(sliders(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** Opens the picker behind button and sets hue, saturation and value (and alpha when it has one). */
    static ColorPickerDialog pick(View button, int... channels) {
        button.performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> sliders = sliders(picker.getWindow().getDecorView());
        // Also checks the picker's slider count: three for a colour without alpha, four with it.
        assertEquals(channels.length, sliders.size());
        for (int i = 0; i < channels.length; i++) {
            sliders.get(i).setProgress(channels[i]);
        }
        return picker;
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Screens.idle(0);
    }

    @Test
    public void openingAsksForStorageOnlyWhenWritingIsNotGranted() {
        CRAZY_EditTextActivity text = open();
        // On the first open, with nothing granted, the editor makes one request, code 1, for two
        // permissions.
        assertEquals(1, shadowOf(text).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(text).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("Your name", text.mainText.getText().toString());
        assertNotNull(text.mainText.getTypeface());
        assertNotNull(((BitmapDrawable) text.backgroundImage.getDrawable()).getBitmap());
        // The strip at R.id.listview has built 38 children.
        assertEquals(38, ((ViewGroup) text.findViewById(R.id.listview)).getChildCount());

        // Once CRAZY_EditTextActivity.storagePermissions are granted, a fresh editor asks for
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CRAZY_EditTextActivity.storagePermissions);
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void typingChangesTheText() {
        CRAZY_EditTextActivity text = open();
        ((EditText) text.inputPanel.getChildAt(0)).setText("Hello");
        assertEquals("Hello", text.mainText.getText().toString());
    }

    @Test
    public void fontStripScrollsAndATapSetsThatFont() {
        CRAZY_EditTextActivity text = open();
        ViewGroup strip = text.findViewById(R.id.listview);
        // The tap points assume square items of the strip's height, so item n's centre is at
        // n*side + side/2.
        int side = strip.getHeight();
        for (int position : new int[]{1, 2}) {
            Typeface before = text.mainText.getTypeface();
            Screens.drag(strip, position * side + side / 2f, side / 2f);
            assertNotSame(before, text.mainText.getTypeface());
        }
        // Points 5*side, 3*side and side make two leftward moves of 2*side each, so the row
        // scrolls 4*side and the first item's left edge lands at -4*side.
        Screens.drag(strip, 5 * side, 10, 3 * side, 10, side, 10);
        assertEquals(-4 * side, strip.getChildAt(0).getLeft());
    }

    @Test
    public void slidersSetSizeAndShadow() {
        CRAZY_EditTextActivity text = open();
        List<SeekBar> sliders = sliders(text.rootLayout);
        sliders.get(0).setProgress(100);
        // Size slider progress is in sp: 100 gives 100 times scaledDensity pixels.
        assertEquals(100 * text.getResources().getDisplayMetrics().scaledDensity, text.mainText.getTextSize(), 0.01f);
        sliders.get(1).setProgress(8);
        sliders.get(2).setProgress(20);
        sliders.get(3).setProgress(5);
        // Slider 1 sets the radius directly; sliders 2 and 3 at 20 and 5 leave shadow offsets of 5
        // across and -10 down.
        assertEquals(8, text.mainText.getShadowRadius(), 0.01f);
        assertEquals(5, text.mainText.getShadowDx(), 0.01f);
        assertEquals(-10, text.mainText.getShadowDy(), 0.01f);
    }

    @Test
    public void colourPickersSetTextAndShadowColoursAndCancelChangesNothing() {
        CRAZY_EditTextActivity text = open();
        // Hue 120 at full saturation and value is pure green.
        press(pick(text.colorButton, 120, 100, 100), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, text.mainText.getCurrentTextColor());

        // Hue 240 at full saturation and value, with alpha 128, is half-transparent blue.
        press(pick(text.shadowButton, 240, 100, 100, 128), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.argb(128, 0, 0, 255), text.mainText.getShadowColor());

        // The cancelled pick would have been red (hue 0), so the text stays green.
        press(pick(text.colorButton, 0, 100, 100), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.GREEN, text.mainText.getCurrentTextColor());
    }

    @Test
    public void gravityDialogOffersRightCenterAndLeft() {
        CRAZY_EditTextActivity text = open();
        // Index i pairs each dialog button with its label and the horizontal gravity it applies.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] labels = {"RIGHT", "CENTER", "LEFT"};
        int[] gravities = {Gravity.RIGHT, Gravity.CENTER_HORIZONTAL, Gravity.LEFT};
        for (int i = 0; i < 3; i++) {
            text.gravityButton.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(labels[i], dialog.getButton(buttons[i]).getText().toString());
            press(dialog, buttons[i]);
            // Only the horizontal bits are compared, so any vertical gravity is ignored.
            assertEquals(gravities[i], text.mainText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
    }

    @Test
    public void aPickedPhotoBecomesAStickerOnTheCanvasAndAFileThatIsNoPictureIsLeft() throws Exception {
        CRAZY_EditTextActivity text = open();
        text.galleryButton.performClick();
        // A 600x400 cut-out is given back as the picked photo.
        Screens.answer(text, Activity.RESULT_OK, new Intent().setData(Screens.photo(Screens.cutOut(600, 400))));
        assertEquals(2, text.canvasFrame.getChildCount());
        // The canvas frame holds one view besides the new sticker, and that sticker also becomes
        // selectedSticker.
        assertEquals(CRAZY_EditTextActivity.selectedSticker, text.canvasFrame.getChildAt(1));

        File notAPicture = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(notAPicture.toPath(), "no picture".getBytes());
        text.galleryButton.performClick();
        // A file that doesn't decode to a picture adds no sticker and doesn't close the screen.
        Screens.answer(text, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertEquals(2, text.canvasFrame.getChildCount());
        assertFalse(text.isFinishing());
    }

    @Test
    public void doneSavesThePictureAndTheMirrorScreenMakesItASticker() {
        CRAZY_EditTextActivity text = open();
        // Background work then runs inline on the calling thread, while its completion waits for
        // the main looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        text.doneButton.performClick();
        // The screen stays open, its wait dialog up, until the saved picture is handed back.
        assertFalse(text.isFinishing());
        assertTrue(text.progressDialog.isShowing());
        Screens.idle(0);
        assertFalse(text.progressDialog.isShowing());

        File file = new File(Environment.getExternalStorageDirectory(), "temporary_new_collage_tai.png");
        // lastSavedDrawable holds a bitmap the size of the canvas frame, identical to the PNG
        // written to external storage.
        Bitmap saved = ((BitmapDrawable) CRAZY_EditTextActivity.lastSavedDrawable).getBitmap();
        assertEquals(text.canvasFrame.getWidth(), saved.getWidth());
        assertEquals(text.canvasFrame.getHeight(), saved.getHeight());
        assertTrue(saved.sameAs(BitmapFactory.decodeFile(file.getPath())));
        // Done also sets this flag in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(text).getBoolean("com.thepark.collage.bubble_id_text_new.true", false));
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(text).getResultCode());
        assertTrue(text.isFinishing());

        // The text screen's own permission request came after it, so the answer names its request.
        shadowOf(mirror).receiveResult(request, shadowOf(text).getResultCode(), null);
        // The mirror adds the returned picture as the last child of its root layout and makes it
        // the active sticker.
        StickerView sticker = (StickerView) mirror.rootLayout.getChildAt(mirror.rootLayout.getChildCount() - 1);
        assertEquals(sticker, CRAZY_MirrorMagicActivity.activeStickerView);
    }
}
