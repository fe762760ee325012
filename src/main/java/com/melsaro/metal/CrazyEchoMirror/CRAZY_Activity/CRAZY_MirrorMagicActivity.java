/*
 * Shows one picture repeated across twelve frame layouts, one shown at a time, over a background,
 * and saves the composed screen as a JPEG. onCreate takes the picture from AppData.selectedBitmap,
 * scales and crops it with createCompositeBitmap, writes a temp PNG whose URI the eraser screen
 * receives, and fills every frame ImageView through applyBitmapToFrames; the eraser result repeats
 * that path. Picture and text stickers come back through onActivityResult via static fields of the
 * sticker and text activities, and are added on top of rootRelative, the view that gets saved.
 * saveAndContinue captures that view, writes it with saveToGallery and opens CRAZY_SaveActivity,
 * possibly after an interstitial ad. Shared state lives in static fields (sourceBitmap,
 * savedImageUri, the active sticker and text views) and in the preference keys "fileCount" and
 * "CloseView2".
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Utils.CRAZY_ZoomableViewGroup;
import com.melsaro.metal.CrazyEchoMirror.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import lal.adhish.gifprogressbar.GifView;

import unnamed.AppData;
import unnamed.AppDialog;
import unnamed.BaseActivity;
import unnamed.PrefsHelper;
import unnamed.StickerView;
import unnamed.TextStickerView;

/**
 * Holds the editing screen's views and bitmaps in public fields. setContentView must run first,
 * then bindToolbarViews and bindFrameViews, before anything reads those fields. Several handlers
 * and onCreate swallow their exceptions, so a failing step is skipped silently rather than closing
 * the screen.
 */
public class CRAZY_MirrorMagicActivity extends BaseActivity {
    /**
     * Created and first loaded in setupInterstitialAd. saveAndContinue asks it whether an ad is
     * ready, and onDestroy releases it.
     */
    public InterstitialAd interstitialAd;
    /**
     * The rootRelative view. Stickers are added to it and captureView draws it when saving, so
     * whatever it contains ends up in the saved picture.
     */
    public RelativeLayout rootLayout;

    public static Uri savedImageUri;
    /**
     * Text sticker in edit mode, if any. Code here only reads it, to switch its edit mode off when
     * a sticker is selected or the zoom area is touched.
     */
    public static TextStickerView activeTextView;
    /**
     * Sticker currently in edit mode, chosen by selectSticker or by a sticker's onEdit callback.
     * Being static, it outlives this activity instance.
     */
    public static StickerView activeStickerView;
    /**
     * Request codes used here are 200 for the eraser, whose result reloads the frames from
     * AppData.selectedBitmap, 5 for stickers, 6 for text and 20 for a gallery background.
     * onActivityResult acts only on 20, 5, 6 and 200, and only with RESULT_OK.
     */
    public static final int eraseRequestCode = 200;
    /**
     * The picture being mirrored, taken from AppData.selectedBitmap in onCreate and again after
     * the eraser returns. When selectedBitmap is null, the earlier value is kept, and bitmapWidth
     * and bitmapHeight are read from it.
     */
    public static Bitmap sourceBitmap;
    /**
     * Button over the zoom area. It is visible only while the "CloseView2" preference was still
     * false, and a tap hides it.
     */
    public ImageButton closeZoomButton;
    /**
     * Non-cancelable dialog from showLoadingDialog. It is shown while saveAndContinue waits before
     * showing the ad, and the delayed runnable dismisses it.
     */
    public AppDialog loadingDialog;
    /**
     * Stickers in the order they were added. A sticker brought to front moves to the end, and
     * onDelete removes its entry.
     */
    public ArrayList<View> stickerViews;
    /**
     * Container for the frames. Its touch listener ends sticker and text editing and then lets the
     * touch go on.
     */
    public CRAZY_ZoomableViewGroup zoomPanLayout;

    /**
     * The frame picker and background picker strips. The mirror and background buttons each hide
     * the other strip before toggling their own, so those buttons never leave both open.
     */
    public HorizontalScrollView backgroundsScroll,framesScroll;
    public LinearLayout saveButton, eraserButton, mirrorButton,flipButton, backgroundButton;
    public LinearLayout  textButton,stickerButton;
    public ImageView backgroundImage, frame1Image1, frame1Image2, frame1Image3, frame1Image4, frame1Image5, frame1Image6, frame2Image1, frame2Image2, frame2Image3, frame2Image4, frame2Image5
            , frame2Image6, frame3Image1, frame3Image2, frame3Image3, frame3Image4, frame3Image5, frame4Image1, frame4Image2, frame4Image3, frame4Image4, frame4Image5
            , frame5Image1, frame5Image2, frame5Image3, frame5Image4, frame5Image5, frame5Image6, frame5Image7, frame5Image8, frame5Image9, frame6Image1, frame6Image2, frame6Image3
            , frame7Image1, frame7Image2, frame7Image3, frame8Image1, frame8Image2, frame8Image3, frame8Image4, frame8Image5, frame8Image6, frame8Image7, frame8Image8, frame8Image9
            , frame9Image1, frame9Image2, frame9Image3, frame9Image4, frame9Image5, frame9Image6, frame10Image1, frame10Image2, frame10Image3, frame10Image4, frame10Image5, frame10Image6,
            frame11Image1, frame11Image2, frame11Image3, frame11Image4, frame11Image5, frame11Image6, frame11Image7, frame11Image8, frame11Image9, frame12Image1, frame12Image2, frame12Image3,
            frame12Image4, frame12Image5, frame12Image6, frame12Image7, frame12Image8, frame12Image9;
    /**
     * Last file number read from the "fileCount" preference in saveToGallery.
     */
    public Integer fileCounter;
    /**
     * currentBitmap is the scaled picture shown in every frame ImageView, and mirroredBitmap is
     * its left-right flip. The flip button flips both together, so they remain mirror images of
     * each other.
     */
    public Bitmap currentBitmap, mirroredBitmap;
    public RelativeLayout firstFrameLayout, secondFrameLayout, thirdFrameLayout, fourthFrameLayout, fifthFrameLayout, sixthFrameLayout, seventhFrameLayout
            , eighthFrameLayout, ninthFrameLayout, tenthFrameLayout,eleventhFrameLayout,twelfthFrameLayout;
    /**
     * Value read from "CloseView2" when closeZoomButton's visibility was last decided. False means
     * this was the first time.
     */
    public boolean closeViewShown;
    /**
     * Screen size in pixels, used to fit a gallery background, and sourceBitmap's size, which
     * createCompositeBitmap scales from.
     */
    public int screenWidth, screenHeight, bitmapWidth, bitmapHeight;
    /**
     * Attaches the toolbar click handlers. It runs in onCreate and again after the eraser result.
     * Because setOnClickListener replaces a view's previous listener, the second run does not add
     * handlers twice.
     */
    public final void setupButtonListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The active sticker leaves edit mode before the root view is captured, so the
                    // capture is drawn with no sticker in edit mode.
                    if (activeStickerView != null) {
                        activeStickerView.setInEdit(false);
                    }
                    // Exceptions from ending edit mode or from saving are dropped here; Errors
                    // still propagate.
                    saveAndContinue();
                } catch (Exception e) {
                }
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the temp PNG's URI from saveTempBitmap to the eraser. Its result comes
                // back to onActivityResult under eraseRequestCode.
                Intent i = new Intent(getApplicationContext(), CRAZY_ImageEraseActivity.class);
                i.putExtra("image_Uri",savedImageUri.toString());
                startActivityForResult(i, eraseRequestCode);
            }
        });

        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hiding the backgrounds strip first keeps the two strips from showing at
                    // once.
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                    // This is a toggle: INVISIBLE turns VISIBLE, and any other state turns
                    // INVISIBLE. A strip set to GONE would therefore be hidden, not shown, by the
                    // first tap.
                    if (framesScroll.getVisibility() == View.INVISIBLE) {
                        framesScroll.setVisibility(View.VISIBLE);
                    } else {
                        framesScroll.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception | Error ignored) {
                }
            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                framesScroll.setVisibility(View.INVISIBLE);
                // Same toggle as the mirror button, with the roles of the two strips swapped.
                if (backgroundsScroll.getVisibility() == View.INVISIBLE) {
                    backgroundsScroll.setVisibility(View.VISIBLE);
                } else {
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                }
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both bitmaps are replaced by new flipped copies, so a second tap restores
                    // the first orientation. If either bitmap is null, flipHorizontal throws and
                    // applyBitmapToFrames is skipped, leaving the frames as they were.
                    currentBitmap = flipHorizontal(currentBitmap);
                    mirroredBitmap = flipHorizontal(mirroredBitmap);
                    // The ImageViews still hold the old bitmap objects, so they must be given the
                    // new currentBitmap.
                    applyBitmapToFrames();
                } catch (Exception ignored) {

                } catch (Error ignored) {
                }
             }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 5. On RESULT_OK, onActivityResult adds
                // CRAZY_AddStickerActivity.stickerDrawable as a sticker.
                backgroundsScroll.setVisibility(View.INVISIBLE);
                Intent i = new Intent(getApplicationContext(), CRAZY_AddStickerActivity.class);
                startActivityForResult(i, 5);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 6. On RESULT_OK, onActivityResult adds
                // CRAZY_EditTextActivity.lastSavedDrawable as a sticker, the same way as picture
                // stickers.
                backgroundsScroll.setVisibility(View.INVISIBLE);
                Intent i = new Intent(getApplicationContext(), CRAZY_EditTextActivity.class);
                startActivityForResult(i, 6);
            }
        });

    }

    /**
     * Looks up the twelve frame layouts and their ImageViews, and needs setContentView done first.
     * Frame one starts visible and the other eleven hidden, the same state OnClickFrames gives for
     * R.id.frame1.
     */
    public void bindFrameViews() {
        // bind frame layouts
        firstFrameLayout = (RelativeLayout) findViewById(R.id.First_Frame);
        secondFrameLayout = (RelativeLayout) findViewById(R.id.Second_Frame);
        thirdFrameLayout = (RelativeLayout) findViewById(R.id.Third_Frame);
        fourthFrameLayout = (RelativeLayout) findViewById(R.id.Fourth_Frame);
        fifthFrameLayout = (RelativeLayout) findViewById(R.id.Five_Frame);
        sixthFrameLayout = (RelativeLayout) findViewById(R.id.Sixth_Frame);
        seventhFrameLayout = (RelativeLayout) findViewById(R.id.Seven_Frame);
        eighthFrameLayout = (RelativeLayout) findViewById(R.id.Eight_Frame);
        ninthFrameLayout = (RelativeLayout) findViewById(R.id.Nine_Frame);
        tenthFrameLayout = (RelativeLayout) findViewById(R.id.Ten_Frame);
        eleventhFrameLayout = (RelativeLayout) findViewById(R.id.Leven_Frame);
        twelfthFrameLayout = (RelativeLayout) findViewById(R.id.Twelve_Frame);

        // Initialize Frames
        firstFrameLayout.setVisibility(View.VISIBLE);
        secondFrameLayout.setVisibility(View.INVISIBLE);
        thirdFrameLayout.setVisibility(View.INVISIBLE);
        fourthFrameLayout.setVisibility(View.INVISIBLE);
        fifthFrameLayout.setVisibility(View.INVISIBLE);
        sixthFrameLayout.setVisibility(View.INVISIBLE);
        seventhFrameLayout.setVisibility(View.INVISIBLE);
        eighthFrameLayout.setVisibility(View.INVISIBLE);
        ninthFrameLayout.setVisibility(View.INVISIBLE);
        tenthFrameLayout.setVisibility(View.INVISIBLE);
        eleventhFrameLayout.setVisibility(View.INVISIBLE);
        twelfthFrameLayout.setVisibility(View.INVISIBLE);
        // The background view starts with crazy_bg1, the same drawable SetBackground sets for
        // backgrond1.
        backgroundImage = (ImageView) findViewById(R.id.background);
        backgroundImage.setImageResource(R.drawable.crazy_bg1);

        // bind Image views
        frame1Image1 = (ImageView) findViewById(R.id.imagef1_1);
        // Frames differ in size: frames 1, 2, 9 and 10 have six images, 3 and 4 have five, 6 and 7
        // have three, and 5, 8, 11 and 12 have nine.
        frame1Image2 = (ImageView) findViewById(R.id.imagef1_2);
        frame1Image3 = (ImageView) findViewById(R.id.imagef1_3);
        frame1Image4 = (ImageView) findViewById(R.id.imagef1_4);
        frame1Image5 = (ImageView) findViewById(R.id.imagef1_5);
        frame1Image6 = (ImageView) findViewById(R.id.imagef1_6);
        frame2Image1 = (ImageView) findViewById(R.id.imagef2_1);
        frame2Image2 = (ImageView) findViewById(R.id.imagef2_2);
        frame2Image3 = (ImageView) findViewById(R.id.imagef2_3);
        frame2Image4 = (ImageView) findViewById(R.id.imagef2_4);
        frame2Image5 = (ImageView) findViewById(R.id.imagef2_5);
        frame2Image6 = (ImageView) findViewById(R.id.imagef2_6);
        frame3Image1 = (ImageView) findViewById(R.id.imagef3_1);
        frame3Image2 = (ImageView) findViewById(R.id.imagef3_2);
        frame3Image3 = (ImageView) findViewById(R.id.imagef3_3);
        frame3Image4 = (ImageView) findViewById(R.id.imagef3_4);
        frame3Image5 = (ImageView) findViewById(R.id.imagef3_5);
        frame4Image1 = (ImageView) findViewById(R.id.imagef4_1);
        frame4Image2 = (ImageView) findViewById(R.id.imagef4_2);
        frame4Image3 = (ImageView) findViewById(R.id.imagef4_3);
        frame4Image4 = (ImageView) findViewById(R.id.imagef4_4);
        frame4Image5 = (ImageView) findViewById(R.id.imagef4_5);
        frame5Image1 = (ImageView) findViewById(R.id.imagef5_1);
        frame5Image2 = (ImageView) findViewById(R.id.imagef5_2);
        frame5Image3 = (ImageView) findViewById(R.id.imagef5_3);
        frame5Image4 = (ImageView) findViewById(R.id.imagef5_4);
        frame5Image5 = (ImageView) findViewById(R.id.imagef5_5);
        frame5Image6 = (ImageView) findViewById(R.id.imagef5_6);
        frame5Image7 = (ImageView) findViewById(R.id.imagef5_7);
        frame5Image8 = (ImageView) findViewById(R.id.imagef5_8);
        frame5Image9 = (ImageView) findViewById(R.id.imagef5_9);
        frame6Image1 = (ImageView) findViewById(R.id.imagef6_1);
        frame6Image2 = (ImageView) findViewById(R.id.imagef6_2);
        frame6Image3 = (ImageView) findViewById(R.id.imagef6_3);
        frame7Image1 = (ImageView) findViewById(R.id.imagef7_1);
        frame7Image2 = (ImageView) findViewById(R.id.imagef7_2);
        frame7Image3 = (ImageView) findViewById(R.id.imagef7_3);
        frame8Image1 = (ImageView) findViewById(R.id.imagef8_1);
        frame8Image2 = (ImageView) findViewById(R.id.imagef8_2);
        frame8Image3 = (ImageView) findViewById(R.id.imagef8_3);
        frame8Image4 = (ImageView) findViewById(R.id.imagef8_4);
        frame8Image5 = (ImageView) findViewById(R.id.imagef8_5);
        frame8Image6 = (ImageView) findViewById(R.id.imagef8_6);
        frame8Image7 = (ImageView) findViewById(R.id.imagef8_7);
        frame8Image8 = (ImageView) findViewById(R.id.imagef8_8);
        frame8Image9 = (ImageView) findViewById(R.id.imagef8_9);
        frame9Image1= (ImageView) findViewById(R.id.imagef9_1);
        frame9Image2= (ImageView) findViewById(R.id.imagef9_2);
        frame9Image3= (ImageView) findViewById(R.id.imagef9_3);
        frame9Image4= (ImageView) findViewById(R.id.imagef9_4);
        frame9Image5= (ImageView) findViewById(R.id.imagef9_5);
        frame9Image6= (ImageView) findViewById(R.id.imagef9_6);
        frame10Image1= (ImageView) findViewById(R.id.imagef10_1);
        frame10Image2= (ImageView) findViewById(R.id.imagef10_2);
        frame10Image3= (ImageView) findViewById(R.id.imagef10_3);
        frame10Image4= (ImageView) findViewById(R.id.imagef10_4);
        frame10Image5= (ImageView) findViewById(R.id.imagef10_5);
        frame10Image6= (ImageView) findViewById(R.id.imagef10_6);
        frame11Image1= (ImageView) findViewById(R.id.imagef11_1);
        frame11Image2= (ImageView) findViewById(R.id.imagef11_2);
        frame11Image3= (ImageView) findViewById(R.id.imagef11_3);
        frame11Image4= (ImageView) findViewById(R.id.imagef11_4);
        frame11Image5= (ImageView) findViewById(R.id.imagef11_5);
        frame11Image6= (ImageView) findViewById(R.id.imagef11_6);
        frame11Image7= (ImageView) findViewById(R.id.imagef11_7);
        frame11Image8= (ImageView) findViewById(R.id.imagef11_8);
        frame11Image9= (ImageView) findViewById(R.id.imagef11_9);
        frame12Image1= (ImageView) findViewById(R.id.imagef12_1);
        frame12Image2= (ImageView) findViewById(R.id.imagef12_2);
        frame12Image3= (ImageView) findViewById(R.id.imagef12_3);
        frame12Image4= (ImageView) findViewById(R.id.imagef12_4);
        frame12Image5= (ImageView) findViewById(R.id.imagef12_5);
        frame12Image6= (ImageView) findViewById(R.id.imagef12_6);
        frame12Image7= (ImageView) findViewById(R.id.imagef12_7);
        frame12Image8= (ImageView) findViewById(R.id.imagef12_8);
        frame12Image9= (ImageView) findViewById(R.id.imagef12_9);
    }

    /**
     * Gives every frame ImageView, visible or hidden, the current bitmap, so switching frames in
     * OnClickFrames needs no reload. It has to run again whenever currentBitmap is replaced.
     */
    public void applyBitmapToFrames() {
        frame1Image1.setImageBitmap(currentBitmap);
        frame1Image2.setImageBitmap(currentBitmap);
        frame1Image3.setImageBitmap(currentBitmap);
        frame1Image4.setImageBitmap(currentBitmap);
        frame1Image5.setImageBitmap(currentBitmap);
        frame1Image6.setImageBitmap(currentBitmap);
        frame2Image1.setImageBitmap(currentBitmap);
        frame2Image2.setImageBitmap(currentBitmap);
        frame2Image3.setImageBitmap(currentBitmap);
        frame2Image4.setImageBitmap(currentBitmap);
        frame2Image5.setImageBitmap(currentBitmap);
        frame2Image6.setImageBitmap(currentBitmap);
        frame3Image1.setImageBitmap(currentBitmap);
        frame3Image2.setImageBitmap(currentBitmap);
        frame3Image3.setImageBitmap(currentBitmap);
        frame3Image4.setImageBitmap(currentBitmap);
        frame3Image5.setImageBitmap(currentBitmap);
        frame4Image1.setImageBitmap(currentBitmap);
        frame4Image2.setImageBitmap(currentBitmap);
        frame4Image3.setImageBitmap(currentBitmap);
        frame4Image4.setImageBitmap(currentBitmap);
        frame4Image5.setImageBitmap(currentBitmap);
        frame5Image1.setImageBitmap(currentBitmap);
        frame5Image2.setImageBitmap(currentBitmap);
        frame5Image3.setImageBitmap(currentBitmap);
        frame5Image4.setImageBitmap(currentBitmap);
        frame5Image5.setImageBitmap(currentBitmap);
        frame5Image6.setImageBitmap(currentBitmap);
        frame5Image7.setImageBitmap(currentBitmap);
        frame5Image8.setImageBitmap(currentBitmap);
        frame5Image9.setImageBitmap(currentBitmap);
        frame6Image1.setImageBitmap(currentBitmap);
        frame6Image2.setImageBitmap(currentBitmap);
        frame6Image3.setImageBitmap(currentBitmap);
        frame7Image1.setImageBitmap(currentBitmap);
        frame7Image2.setImageBitmap(currentBitmap);
        frame7Image3.setImageBitmap(currentBitmap);
        frame8Image1.setImageBitmap(currentBitmap);
        frame8Image2.setImageBitmap(currentBitmap);
        frame8Image3.setImageBitmap(currentBitmap);
        frame8Image4.setImageBitmap(currentBitmap);
        frame8Image5.setImageBitmap(currentBitmap);
        frame8Image6.setImageBitmap(currentBitmap);
        frame8Image7.setImageBitmap(currentBitmap);
        frame8Image8.setImageBitmap(currentBitmap);
        frame8Image9.setImageBitmap(currentBitmap);
        frame9Image1.setImageBitmap(currentBitmap);
        frame9Image2.setImageBitmap(currentBitmap);
        frame9Image3.setImageBitmap(currentBitmap);
        frame9Image4.setImageBitmap(currentBitmap);
        frame9Image5.setImageBitmap(currentBitmap);
        frame9Image6.setImageBitmap(currentBitmap);
        frame10Image1.setImageBitmap(currentBitmap);
        frame10Image2.setImageBitmap(currentBitmap);
        frame10Image3.setImageBitmap(currentBitmap);
        frame10Image4.setImageBitmap(currentBitmap);
        frame10Image5.setImageBitmap(currentBitmap);
        frame10Image6.setImageBitmap(currentBitmap);
        frame11Image1.setImageBitmap(currentBitmap);
        frame11Image2.setImageBitmap(currentBitmap);
        frame11Image3.setImageBitmap(currentBitmap);
        frame11Image4.setImageBitmap(currentBitmap);
        frame11Image5.setImageBitmap(currentBitmap);
        frame11Image6.setImageBitmap(currentBitmap);
        frame11Image7.setImageBitmap(currentBitmap);
        frame11Image8.setImageBitmap(currentBitmap);
        frame11Image9.setImageBitmap(currentBitmap);
        frame12Image1.setImageBitmap(currentBitmap);
        frame12Image2.setImageBitmap(currentBitmap);
        frame12Image3.setImageBitmap(currentBitmap);
        frame12Image4.setImageBitmap(currentBitmap);
        frame12Image5.setImageBitmap(currentBitmap);
        frame12Image6.setImageBitmap(currentBitmap);
        frame12Image7.setImageBitmap(currentBitmap);
        frame12Image8.setImageBitmap(currentBitmap);
        frame12Image9.setImageBitmap(currentBitmap);
        // ImageView.setAlpha(int) takes 0 to 255, so 127 is about half opacity. In frames 1 to 4
        // the copies fade from the second image on, for example 240, 210, 167, 127 and 110 in
        // frame 1. Images not set here, such as every image of frames 6, 7 and 9 to 12, keep full
        // opacity.
        frame1Image2.setAlpha(240);
        frame1Image3.setAlpha(210);
        frame1Image4.setAlpha(167);
        frame1Image5.setAlpha(127);
        frame1Image6.setAlpha(110);
        frame2Image2.setAlpha(240);
        frame2Image3.setAlpha(210);
        frame2Image4.setAlpha(167);
        frame2Image5.setAlpha(127);
        frame2Image6.setAlpha(127);
        frame3Image2.setAlpha(240);
        frame3Image3.setAlpha(210);
        frame3Image4.setAlpha(127);
        frame3Image5.setAlpha(100);
        frame4Image2.setAlpha(240);
        frame4Image3.setAlpha(210);
        frame4Image4.setAlpha(127);
        frame4Image5.setAlpha(100);
        // Frame 5 runs the other way, from 127 on its first image up to 240 on its sixth. Its
        // seventh to ninth images stay opaque.
        frame5Image1.setAlpha(127);
        frame5Image2.setAlpha(180);
        frame5Image3.setAlpha(180);
        frame5Image4.setAlpha(210);
        frame5Image5.setAlpha(210);
        frame5Image6.setAlpha(240);
        frame5Image6.setAlpha(240);
        // In frame 8 only images four to nine are faded, in pairs: 220, 180 and 127.
        frame8Image4.setAlpha(220);
        frame8Image5.setAlpha(220);
        frame8Image6.setAlpha(180);
        frame8Image7.setAlpha(180);
        frame8Image8.setAlpha(127);
        frame8Image9.setAlpha(127);
    }

    /**
     * Wraps a bitmap in a StickerView, adds it above the frames in rootLayout and to stickerViews,
     * and makes it the active sticker. Stickers from both the sticker screen and the text screen
     * come through here.
     */
    public final void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Deleting removes the sticker from both the list and the layout, so it also
                // leaves the saved picture.
                stickerViews.remove(stickerView);
                rootLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView s) {

                if (activeTextView != null) activeTextView.setInEdit(false);

                // selectSticker sets activeStickerView when each sticker is added, so it is not
                // null by the time a sticker reports an edit. The old sticker leaves edit mode
                // before the new one enters it.
                activeStickerView.setInEdit(false);
                activeStickerView = s;
                s.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {

                // Changes the order of stickerViews only; rootLayout's children are not moved
                // here. For [A, B, C], bringing B forward gives [A, C, B], while bringing C
                // returns early because it is already last.
                int ind = stickerViews.indexOf(stickerView);
                if (ind == stickerViews.size() - 1) {

                    return;
                }

                StickerView s = (StickerView) stickerViews.remove(ind);
                stickerViews.add(stickerViews.size(), s);
            }
        });

        // The sticker spans the whole root layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.addView(stickerView, lp);
        stickerViews.add(stickerView);
        // Selecting last makes the newest sticker the one in edit mode.
        selectSticker(stickerView);

    }

    /**
     * Looks up the toolbar and strip views. Both strips start INVISIBLE, the state that the toggle
     * handlers and onBackPressed compare against.
     */
    public final void bindToolbarViews() {
        framesScroll = (HorizontalScrollView) findViewById(R.id.Frames_Scroll);
        framesScroll.setVisibility(View.INVISIBLE);

        backgroundsScroll=(HorizontalScrollView)findViewById(R.id.backgrounds);
        backgroundsScroll.setVisibility(View.INVISIBLE);

        saveButton = (LinearLayout) findViewById(R.id.save);
        eraserButton = (LinearLayout) findViewById(R.id.eraser);
        flipButton=(LinearLayout)findViewById(R.id.flip);
        mirrorButton = (LinearLayout) findViewById(R.id.mirror);
        backgroundButton = (LinearLayout) findViewById(R.id.backgrond_button);
        stickerButton=(LinearLayout)findViewById(R.id.sticker_button);
        textButton=(LinearLayout)findViewById(R.id.text_button);
        zoomPanLayout = findViewById(R.id.ZoomPan_Layout);
        closeZoomButton = findViewById(R.id.close_zoom_pan);

    }

    /**
     * Draws sourceBitmap scaled to 90% of its size onto a canvas 80% as wide and 70% as tall, so
     * the right and bottom parts fall outside and are cut off. For a 1000x800 source, the picture
     * is drawn at 900x720 and 800x560 of it is kept. bitmapWidth and bitmapHeight must be set
     * first, because at 0 the size is 0 and Bitmap.createBitmap throws.
     */
    public final Bitmap createCompositeBitmap() {
        Bitmap compositeBitmap = Bitmap.createBitmap((int) (bitmapWidth * 0.8),(int) (bitmapHeight * 0.7), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(compositeBitmap);
        canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, (int) (bitmapWidth * 0.9),(int) ( 0.9 * bitmapHeight)), paint);
        return compositeBitmap;
    }

    /**
     * Returns a new bitmap of the same size, mirrored left to right. preScale(-1, 1) reverses x,
     * and Bitmap.createBitmap applies the matrix to the whole source. The source is left
     * unchanged, and a null source throws.
     */
    public Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        // The copy is marked with DisplayMetrics.DENSITY_DEFAULT, the density that drawing code
        // uses when scaling it.
        newBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return newBitmap;
    }


    /**
     * Shows the frame layout matching the clicked view's id and hides the other eleven, so exactly
     * one frame is visible after any listed id. An id not listed leaves the frames as they are.
     */
    public void OnClickFrames(View v) {
        switch (v.getId()) {
            case R.id.frame1:
                firstFrameLayout.setVisibility(View.VISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame2:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.VISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame3:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.VISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame4:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.VISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame5:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.VISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame6:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.VISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame7:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.VISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.frame8:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.VISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);

                break;
            case R.id.frame9:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.VISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame10:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.VISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame11:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.VISIBLE);
                twelfthFrameLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.frame12:
                firstFrameLayout.setVisibility(View.INVISIBLE);
                secondFrameLayout.setVisibility(View.INVISIBLE);
                thirdFrameLayout.setVisibility(View.INVISIBLE);
                fourthFrameLayout.setVisibility(View.INVISIBLE);
                fifthFrameLayout.setVisibility(View.INVISIBLE);
                sixthFrameLayout.setVisibility(View.INVISIBLE);
                seventhFrameLayout.setVisibility(View.INVISIBLE);
                eighthFrameLayout.setVisibility(View.INVISIBLE);
                ninthFrameLayout.setVisibility(View.INVISIBLE);
                tenthFrameLayout.setVisibility(View.INVISIBLE);
                eleventhFrameLayout.setVisibility(View.INVISIBLE);
                twelfthFrameLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Renders the view and its children into a new ARGB bitmap of the view's current size. The
     * view must already be laid out, because a width or height of 0 makes Bitmap.createBitmap
     * throw.
     */
    public final Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Creates the interstitial with the placement id from R.string.interstitial_fb and starts
     * loading it at once, so an ad can be ready by the time the user saves. Dismissing an ad loads
     * the next one, and errors are only logged. saveAndContinue replaces this listener with its
     * own when it shows an ad, so the reload on dismiss lasts only until then.
     */
    public final void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Empties <external storage>/Temp, writes tempBitmap there as Temp_n.png with n a random
     * number from 0 to 999, and points savedImageUri at that file. A null or recycled bitmap still
     * empties the directory, but nothing is written and savedImageUri keeps its old value.
     */
    public void saveTempBitmap(Bitmap tempBitmap) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/Temp");

        if (directory.isDirectory()) {
            String[] children = directory.list();
            // These are plain deletes, so a subdirectory that still holds files stays, because
            // File.delete fails on a non-empty directory.
            for (String child : children) {
                new File(directory, child).delete();
            }
        }

        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            File file = new File(Environment.getExternalStorageDirectory() + "/Temp");
            if (!file.exists()) {
                file.mkdirs();
            }

            Random generator = new Random();

            int n = generator.nextInt(1000);

            // Example: n = 42 gives Temp_42.png.
            String fname = String.format("%s_%d.png", "Temp", n);

            File imageFile = new File(file, fname);

            // The directory was just emptied, so the name is normally free. A file still left with
            // that name is deleted and created again, empty, before writing.
            if (imageFile.exists() && imageFile.delete()) {
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality argument 100 has no effect here.
                tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                ContentValues image = new ContentValues(3);
                image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                image.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
                savedImageUri = Uri.fromFile(imageFile.getAbsoluteFile());
                System.out.println("imageFile" + imageFile);
            } catch (Throwable t) {
                if (out == null) {
                    t.printStackTrace();
                }
                t.printStackTrace();
            }
            ContentValues image = new ContentValues(3);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
            savedImageUri = Uri.fromFile(imageFile.getAbsoluteFile());
            System.out.println("imageFile" + imageFile);

        }
    }



    /**
     * Captures rootRelative, with frame, background and stickers, and saves it to the gallery. It
     * then opens CRAZY_SaveActivity: at once when no ad is loaded, otherwise after the ad is
     * dismissed, or after the wait when the ad is gone by then. A picture that can't be written
     * ends the flow with a toast, any other Exception with no message. Errors are rethrown.
     */
    public void saveAndContinue() {
        try{
        // The capture comes first, so the saved picture shows the screen as it was at the tap,
        // before the loading dialog opens.
        Bitmap captureImage = captureView(findViewById(R.id.rootRelative));
        saveToGallery(captureImage);
            if (!interstitialAd.isAdLoaded()) {
                Intent saveImage = new Intent(getApplicationContext(), CRAZY_SaveActivity.class);
                startActivity(saveImage);
            } else {

                showLoadingDialog();

                // new Handler() binds to the looper of the thread running the click, which is the
                // main thread. The runnable therefore runs on the UI thread three seconds later,
                // while the dialog is showing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            // This listener replaces the one from setupInterstitialAd, so
                            // dismissing this ad opens the save screen instead of loading a new
                            // ad.
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    Intent saveImage = new Intent(getApplicationContext(), CRAZY_SaveActivity.class);
                                    startActivity(saveImage);
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            });
                            loadingDialog.dismiss();
                            interstitialAd.show();
                        } else {
                            // The ad is gone, so the save screen opens without it.
                            loadingDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), CRAZY_SaveActivity.class));
                        }

                    }
                }, 3000);
            }
        }catch (Exception ignore){
            //do nothing
        }
    }


    /**
     * Sets one of ten bundled drawables by the clicked view's id, which also replaces a background
     * picked from the gallery. Any other id changes nothing.
     */
    public void SetBackground(View v) {
        switch (v.getId()) {
            case R.id.backgrond1:
                backgroundImage.setImageResource(R.drawable.crazy_bg1);
                break;
            case R.id.backgrond2:
                backgroundImage.setImageResource(R.drawable.crazy_bg2);
                break;
            case R.id.backgrond3:
                backgroundImage.setImageResource(R.drawable.crazy_bg3);
                break;
            case R.id.backgrond4:
                backgroundImage.setImageResource(R.drawable.crazy_bg4);
                break;
            case R.id.backgrond5:
                backgroundImage.setImageResource(R.drawable.crazy_bg5);
                break;
            case R.id.backgrond6:
                backgroundImage.setImageResource(R.drawable.crazy_bg6);
                break;
            case R.id.backgrond7:
                backgroundImage.setImageResource(R.drawable.crazy_bg7);
                break;
            case R.id.backgrond8:
                backgroundImage.setImageResource(R.drawable.crazy_bg8);
                break;
            case R.id.backgrond9:
                backgroundImage.setImageResource(R.drawable.crazy_bg9);
                break;
            case R.id.backgrond10:
                backgroundImage.setImageResource(R.drawable.crazy_bg10);
                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to <external
     * storage>/<AppData.folderName>/Echo_Mirror_Magic_<n>.jpeg and registers it with MediaStore.
     * The directory is created when missing.
     */
    public final void saveToGallery(Bitmap finalBitmap) {
        File sdcard = Environment.getExternalStorageDirectory();
        File myDir = new File(sdcard.getAbsolutePath() + "/" + AppData.folderName);
        myDir.mkdirs();

        String fname = "";
        // The counter is raised and stored before the file is written, so a failed write still
        // uses up its number. If "fileCount" holds 7, the file is Echo_Mirror_Magic_8.jpeg and 8
        // is stored.
        fileCounter = PrefsHelper.getInt(this, "fileCount", 0);
        fileCounter = fileCounter + 1;
        PrefsHelper.putInt(this, "fileCount", fileCounter);

        fileCounter = PrefsHelper.getInt(this, "fileCount", 0);
        fname = "Echo_Mirror_Magic_" + fileCounter + ".jpeg";

        File file = new File(myDir, fname);

        file.renameTo(file);

        String uri = "file://" + sdcard.getAbsolutePath() + "/" + AppData.folderName + "/" + fname;
        // The absolute path goes into AppData.savedImagePath for code that runs after this method.
        AppData.savedImagePath = sdcard.getAbsolutePath() + "/" + AppData.folderName + "/" + fname;
        Log.d("cache uri=", uri);
        // try-with-resources closes the stream even when compress fails or throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress answers false when the stream fails, as on a full storage.
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Can't write " + file);
            }
            out.flush();
        } catch (IOException e) {
            // The picture was not written: the exception ends saveAndContinue before the save
            // screen opens.
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
            throw new IllegalStateException(e);
        }
        // MediaStore registration is separate from the write. If insert throws, the trace is
        // printed, the JPEG stays on disk, and the save flow goes on.
        try {
            ContentValues image = new ContentValues(3);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The DATA column carries the absolute file path.
            image.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends edit mode on the previous sticker and on any text sticker, then puts the given sticker
     * in edit mode and records it in activeStickerView. stickerView must not be null, since it is
     * dereferenced.
     */
    public final void selectSticker(StickerView stickerView) {

        if (activeStickerView != null) {
            activeStickerView.setInEdit(false);
        }

        if (activeTextView != null) activeTextView.setInEdit(false);

        activeStickerView = stickerView;
        activeStickerView.setInEdit(true);

    }


    /**
     * Builds and shows a non-cancelable dialog with the R.mipmap.ad animation on a transparent
     * window. Each call makes a new dialog and stores it in loadingDialog, and the delayed
     * runnable in saveAndContinue dismisses the one stored last.
     */
    public void showLoadingDialog() {

        AppDialog.Builder builder = new AppDialog.Builder(this);
        final View customLayoutForDialog = getLayoutInflater().inflate(R.layout.crazy_dialog_ad, null);
        builder.setView(customLayoutForDialog);
        builder.setCancelable(false);

        GifView gifView = (GifView) customLayoutForDialog.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);

        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(false);

        loadingDialog.show();
    }

    /**
     * Acts only on RESULT_OK; any other result, such as a cancel, leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    Bitmap theImage = null;
                    int imgWidth = 0;
                    int imgHeight = 0;

                    try {
                        // If opening or decoding fails, imgWidth and imgHeight stay 0. The check
                        // below then fails, because 0 is not greater than 0, and the toast is
                        // shown instead.
                        InputStream stream = getContentResolver().openInputStream(data.getData());
                        theImage = BitmapFactory.decodeStream(stream);
                        stream.close();
                        imgWidth = theImage.getWidth();
                        imgHeight = theImage.getHeight();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // Only landscape pictures are taken; square and portrait ones get the toast.
                    if (imgWidth > imgHeight) {

                        // shrink by 10% steps until it fits the screen
                        while (imgWidth > screenWidth || imgHeight > screenHeight) {
                            // Each step multiplies by 0.9 and truncates, so the ratio can drift by
                            // a pixel over many steps.
                            imgWidth = (int) (0.9 * imgWidth);
                            imgHeight = (int) (0.9 * imgHeight);
                        }
                        // The photo is scaled to the fitted size and keeps its ratio. For example,
                        // a 4000x3000 photo on a 1080x2340 screen shrinks 13 times to 1013x760.
                        theImage = Bitmap.createScaledBitmap(theImage, imgWidth, imgHeight, true);


                        // The fitted bitmap replaces the drawable background until SetBackground
                        // picks a drawable again.
                        backgroundImage.setImageBitmap(theImage);

                    } else {
                        Toast.makeText(this, "Incompatable Image !!! Width should be greater that height.", Toast.LENGTH_SHORT).show();
                    }
                     break;

                case 5:

                    // The sticker comes through a static field of CRAZY_AddStickerActivity and
                    // must be a BitmapDrawable. If the field is null, no sticker is added.
                    if (null != CRAZY_AddStickerActivity.stickerDrawable) {
                        addStickerView(((BitmapDrawable) CRAZY_AddStickerActivity.stickerDrawable).getBitmap());
                    }

                    break;

                case 6:


                    // Text arrives as a drawable too, so it becomes an ordinary StickerView and
                    // follows the same selection and ordering rules.
                    if (null != CRAZY_EditTextActivity.lastSavedDrawable) {
                        addStickerView(((BitmapDrawable) CRAZY_EditTextActivity.lastSavedDrawable).getBitmap());
                    }

                    break;
                // The eraser's result (eraseRequestCode): rebuilds the frames from
                // AppData.selectedBitmap, writes the temp PNG again and empties
                // <external storage>/Temp1.
                case eraseRequestCode:
                    // Same first-time check as in onCreate: once "CloseView2" is true,
                    // closeZoomButton stays hidden.
                    if (!(closeViewShown = PrefsHelper.getBoolean(CRAZY_MirrorMagicActivity.this, "CloseView2", false))) {
                        PrefsHelper.putBoolean(getApplicationContext(), "CloseView2", true);
                        closeZoomButton.setVisibility(View.VISIBLE);
                    } else {
                        closeZoomButton.setVisibility(View.GONE);

                    }

                    // When AppData.selectedBitmap is null, currentBitmap is null only briefly.
                    // sourceBitmap keeps the picture from before, and the composite is rebuilt
                    // from it below.
                    currentBitmap = AppData.selectedBitmap;
                    if(currentBitmap != null) {
                        sourceBitmap = AppData.selectedBitmap;
                    }
                    // If sourceBitmap is null, the sizes keep their previous values.
                    try {
                        bitmapWidth = sourceBitmap.getWidth();
                        bitmapHeight = sourceBitmap.getHeight();
                    } catch (Exception ignore) {

                    }
                    currentBitmap = createCompositeBitmap();
                    // The temp PNG is rewritten so the next eraser launch gets the edited picture.
                    saveTempBitmap(currentBitmap);
                    mirroredBitmap = flipHorizontal(currentBitmap);
                    applyBitmapToFrames();
                    // Listeners are set again, and each set replaces the earlier one.
                    setupButtonListeners();

                    File directory = new File(Environment.getExternalStorageDirectory() + "/Temp1");

                    // Deletes the files of <external storage>/Temp1; no other code in this class
                    // writes there.
                    if (directory.isDirectory()) {
                        String[] children = directory.list();
                        for (String child : children) {
                            new File(directory, child).delete();
                        }
                    }
            }
        }
    }


    /**
     * Back closes an open strip first, the frames strip before the backgrounds strip, and leaves
     * the screen only when neither is visible.
     */
    @Override
    public void onBackPressed() {
        if (framesScroll.getVisibility()==View.VISIBLE) {
            framesScroll.setVisibility(View.INVISIBLE);
        }
        else if (backgroundsScroll.getVisibility()==View.VISIBLE) {
            backgroundsScroll.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Sets up in a fixed order: layout, ad, root and sticker list, then, inside one try, the
     * views, the picture, the frames and the listeners. Any Exception or Error in that try skips
     * the remaining steps silently. A missing picture makes createCompositeBitmap throw, so the
     * frames stay empty and the buttons get no handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crazy_activity_mirror_magic);

        // The ad starts loading here, so it has the whole editing session to become ready.
        setupInterstitialAd();
        rootLayout = (RelativeLayout)findViewById(R.id.rootRelative);

        // The list must exist before any sticker is added in onActivityResult.
        stickerViews = new ArrayList<>();
        try {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bindToolbarViews();
            bindFrameViews();
            if(AppData.selectedBitmap != null) {
                sourceBitmap = AppData.selectedBitmap;
            }
            try {
                bitmapWidth = sourceBitmap.getWidth();
                bitmapHeight = sourceBitmap.getHeight();
            } catch (Exception ignore){}

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // These sizes are used only to fit a gallery background in onActivityResult.
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            currentBitmap = createCompositeBitmap();
            // The temp PNG must exist before the eraser button is used, because that button sends
            // savedImageUri.
            saveTempBitmap(currentBitmap);
            mirroredBitmap = flipHorizontal(currentBitmap);

            // The first run stores "CloseView2" as true and shows closeZoomButton, and every later
            // run finds true and hides it. closeViewShown keeps the value read before the write.
            if (!(closeViewShown = PrefsHelper.getBoolean(CRAZY_MirrorMagicActivity.this, "CloseView2", false))) {
                PrefsHelper.putBoolean(getApplicationContext(), "CloseView2", true);
                closeZoomButton.setVisibility(View.VISIBLE);
            } else {
                closeZoomButton.setVisibility(View.GONE);

            }

            closeZoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeZoomButton.setVisibility(View.GONE);

                }
            });
            applyBitmapToFrames();
            setupButtonListeners();

            // Touching the zoom area ends sticker and text editing. Returning false leaves the
            // event unconsumed, so the layout's own touch handling still runs.
            zoomPanLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (activeStickerView != null) {
                        activeStickerView.setInEdit(false);
                    }
                    if (activeTextView != null) activeTextView.setInEdit(false);


                    return false;
                }
            });
        } catch (Exception | Error ignore) {
           //do nothing
        }

    }

    /**
     * The ad is destroyed before super.onDestroy, so its resources are released together with the
     * activity.
     */
    @Override
    public void onDestroy() {

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Opens an image picker under request code 20, with the public Pictures directory path as the
     * data. onActivityResult then fits a landscape pick to the screen as the background.
     */
    public void openGallery(View view) {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK);

        String pictureDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

        Uri data = Uri.parse(pictureDirectoryPath);

        galleryIntent.setDataAndType(data, "image/*");

        startActivityForResult(galleryIntent, 20);

    }
}
