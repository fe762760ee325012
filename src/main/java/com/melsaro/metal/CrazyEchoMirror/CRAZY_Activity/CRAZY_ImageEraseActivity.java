/*
 * Loads the picture from a content URI into a mutable ARGB_8888 copy, stacks a Done button above
 * an EraseView in a vertical layout, and lets drags clear pixels directly in that copy.
 * EraseView's canvas and its onDraw share the same bitmap, so each stroke is both stored and shown
 * at once, and Done publishes that same bitmap object.
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;

import unnamed.AppData;
import unnamed.BaseActivity;

/**
 * The eraser: shows the picture named by the "image_Uri" extra, and a finger drag makes a round
 * brush's path through it transparent. Done hands the result back in AppData.selectedBitmap.
 */
public class CRAZY_ImageEraseActivity extends BaseActivity {
    /**
     * Set in onCreate before EraseView is built, because the view wraps it in a Canvas when it is
     * constructed.
     */
    public Bitmap erasedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("image_Uri")))) {
            // The decoded bitmap is copied as mutable because a Canvas can only draw into a
            // mutable bitmap; ARGB_8888 keeps an alpha channel, so cleared pixels become
            // transparent.
            erasedBitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            // If opening or decoding the picture throws, the screen closes before any view is
            // built and sets no result.
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.selectedBitmap = erasedBitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(done);
        // Height 0 with weight 1 gives the erase view all the height the button leaves.
        layout.addView(new EraseView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /**
     * Draws the picture at its own size from the top left, so a touch lands on the same pixel.
     */
    public class EraseView extends View {
        private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Canvas canvas = new Canvas(erasedBitmap);
        private float lastX, lastY;

        public EraseView(Context context) {
            super(context);
            setBackgroundColor(Color.GRAY);
            // CLEAR makes every pixel the stroke covers fully transparent instead of painting a
            // colour; round caps and a 30 dp width make each segment a rounded swath, e.g. 90 px
            // wide at density 3.
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            brush.setStyle(Paint.Style.STROKE);
            brush.setStrokeCap(Paint.Cap.ROUND);
            brush.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            viewCanvas.drawBitmap(erasedBitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down only records the start point; each move and the final up clear the segment
            // from the previous event's point to the current one.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
                canvas.drawLine(lastX, lastY, event.getX(), event.getY(), brush);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
