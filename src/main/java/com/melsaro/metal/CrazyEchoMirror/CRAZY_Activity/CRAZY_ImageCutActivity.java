/*
 * Lets the user trace a freehand outline over a picture, cuts out the traced region and passes a
 * screenshot of the result to the next screen. onCreate takes the home screen's selected bitmap,
 * scales it to fit the display, sizes the crop container to it and installs a CropView. The
 * CropView's touch handler collects finger positions into the static CropView.points list and
 * shows a magnified patch under the finger. The done button turns those points into a blurred mask
 * and composites the bitmap through it into resultImage. After a one-second wait it captures
 * rootRelative into AppData.selectedBitmap and starts CRAZY_MirrorMagicActivity. Rotate and reset
 * rebuild the CropView, which starts a new empty point list, so any outline traced before is
 * dropped.
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Utils.CRAZY_CircleImageView;
import com.melsaro.metal.CrazyEchoMirror.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.PrefsHelper;
import unnamed.WaitDialog;

public class CRAZY_ImageCutActivity extends BaseActivity {

    /**
     * Scaled in onCreate and replaced on each rotation; cropImage, resetCrop and rotateImage read
     * whatever value it holds, and each CropView receives it through its constructor.
     */
    public static Bitmap sourceBitmap;
    /**
     * Static, along with magnifierContainer, so the static nested CropView can update the
     * magnifier image and show or hide its container during touches.
     */
    public static CRAZY_CircleImageView magnifier;
    public static RelativeLayout magnifierContainer;
    public LinearLayout doneButton, rotateButton, resetButton;
    public ImageView resultImage;
    public CropView cropView;
    /**
     * ScreenWidth and ScreenHeight are the display size in pixels and also the size of the mask
     * bitmap built by cropImage; bitmap_width and bitmap_height hold the fitted size computed in
     * onCreate.
     */
    public int ScreenWidth, ScreenHeight, bitmap_width, bitmap_height;
    public int degre = 0;
    public RelativeLayout closeView;
    public RelativeLayout cropContainer, rootLayout;
    public ImageButton closeButton;
    public AdView adView;
    public Boolean closeViewBoolean;
    public LinearLayout baannnerbottom;
    public String manufacturer;

    /**
     * Returns a new bitmap rotated by the matrix, with filtering on; for 90 degrees the width and
     * height swap, so 1062x795 becomes 795x1062.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Adds the current CropView to the container and wires the four buttons; onCreate calls it
     * once, before resetCrop swaps in a fresh CropView.
     */
    public final void setupClickListeners() {
        cropContainer.addView(cropView);

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCrop();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView.setVisibility(View.INVISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreate hides the root layout, so it is shown here before saveAndNavigate
                // captures it.
                rootLayout.setVisibility(View.VISIBLE);
                if (CropView.points.size() == 0) {
                    Toast.makeText(CRAZY_ImageCutActivity.this, "plase Crop it", Toast.LENGTH_SHORT).show();
                } else {
                    // isPathClosed returns true unconditionally, so from this button cropImage
                    // runs in keep-inside (SRC_IN) mode.
                    boolean boolean_value = CropView.isPathClosed();
                    System.out.println("boolean_value" + boolean_value);
                    cropImage(boolean_value);
                    saveAndNavigate();
                }
            }
        });
    }

    /**
     * Fills the traced outline with a 50 px blur on a screen-sized bitmap, then draws sourceBitmap
     * over it through SRC_IN to keep pixels inside the outline (crop true) or SRC_OUT to keep
     * those outside (crop false). The points are in CropView coordinates, which match
     * sourceBitmap's because the view draws it at (0,0). The pinch scale is not applied here. Any
     * exception or error is swallowed, and resultImage then keeps its previous bitmap.
     */
    public void cropImage(boolean crop) {
        try {
            System.out.println("ImageCrop=-=-=-=-=-");
            Bitmap bmp = Bitmap.createBitmap(ScreenWidth, ScreenHeight, sourceBitmap.getConfig());
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            // The blur mask feathers the filled shape's edge, so the cut-out fades over roughly 50
            // px instead of ending sharply.
            paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
            paint.setAntiAlias(true);

            // No moveTo is issued, so the first lineTo starts from (0,0) and that corner joins the
            // outline; the paint's default FILL style closes the shape when it is drawn.
            Path path = new Path();
            for (int i = 0; i < CropView.points.size(); i++) {
                path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
            }
            System.out.println("points" + CropView.points.size());
            canvas.drawPath(path, paint);

            // The transfer mode is set after the path is drawn, so it affects only the bitmap
            // draw: SRC_IN keeps source pixels where the mask has alpha, and SRC_OUT keeps them
            // where it has none.
            if (crop)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            else
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            resultImage.setImageBitmap(bmp);
        } catch (Exception | Error e) {
        }
    }

    /**
     * Clears the shown result, resizes the container to the current sourceBitmap and installs a
     * fresh CropView, which also replaces the static point list with an empty one.
     */
    public void resetCrop() {
        resultImage.setImageBitmap(null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
        layoutParams.height = sourceBitmap.getHeight();
        layoutParams.width = sourceBitmap.getWidth();
        cropContainer.setLayoutParams(layoutParams);
        // The old CropView goes, so only the one for the current bitmap stays in the container.
        cropContainer.removeView(cropView);
        cropView = new CropView(this, sourceBitmap);
        cropContainer.addView(cropView);
    }

    /**
     * Turns sourceBitmap a quarter turn clockwise and rebuilds the crop area for it. The container
     * is resized because width and height swap. Any exception is reported only through the
     * rotation hint toast.
     */
    public final void rotateImage() {
        try {
            // degre counts the total rotation in 90 degree steps and wraps from 360 back to 0.
            // sourceBitmap already carries the earlier turns, so each tap turns it 90 degrees more.
            degre += 90;
            if (degre == 360) {
                degre = 0;
            }

            sourceBitmap = rotateBitmap(sourceBitmap, 90);
            resultImage.setImageBitmap(null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
            layoutParams.height = sourceBitmap.getHeight();
            layoutParams.width = sourceBitmap.getWidth();
            cropContainer.setLayoutParams(layoutParams);
            // A fresh CropView is built for the new bitmap size, and it starts with an empty
            // outline. It takes the old one's place.
            cropContainer.removeView(cropView);
            cropView = new CropView(this, sourceBitmap);
            cropContainer.addView(cropView);
        } catch (Exception e) {
            Toast.makeText(CRAZY_ImageCutActivity.this, "Check now Rotation Required or not", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders rootRelative into a new ARGB_8888 bitmap at its measured size, with the layout's own
     * background made transparent first so it is not painted into the capture. Returns null if
     * this fails, for example when the layout has a measured size of 0 and createBitmap throws.
     */
    public Bitmap captureScreen() {
        Bitmap bitmap = null;
        try {
            RelativeLayout v1 = findViewById(R.id.rootRelative);
            v1.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(v1.getMeasuredWidth(), v1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v1.draw(c);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * True when an active network is connected or connecting; with no active network
     * getActiveNetworkInfo returns null, which gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return (activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Creates a Facebook banner with the placement id from resources, adds it to banner_container
     * and starts loading it; the listener only logs load errors.
     */
    public final void loadBannerAd() {
        adView = new AdView(
                getApplicationContext(),
                getResources().getString(R.string.banner_fb),
                AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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
        adView.loadAd();
    }

    /**
     * Shows a progress dialog, then after 1000 ms, on a Handler bound to the calling thread,
     * stores the screen capture in AppData.selectedBitmap and opens CRAZY_MirrorMagicActivity with
     * request code 123, which onActivityResult matches. If captureScreen fails, null is stored and
     * navigation still happens.
     */
    public void saveAndNavigate() {
        try {
            final WaitDialog.Builder builder = new WaitDialog.Builder(this);
            builder.title("Please Wait");
            builder.content("Image is saving");
            builder.progress(true, 0);
            final WaitDialog dialog = builder.build();
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppData.selectedBitmap = captureScreen();
                        dialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), CRAZY_MirrorMagicActivity.class);
                        startActivityForResult(i, 123);
                        // Cleared after the launch, so the cut result no longer shows on this
                        // screen when it is returned to.
                        resultImage.setImageBitmap(null);
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed on to this activity's caller before finishing.
        if ((resultCode == RESULT_OK) && (requestCode == 123)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Order matters: views are looked up before the bitmap is fitted, and the container is sized
     * before the CropView is created. setupClickListeners must run before resetCrop, because
     * resetCrop removes the CropView that setupClickListeners added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crazy_activity_image_cut);

        baannnerbottom = findViewById(R.id.baannnerbottom);
        // The banner area is shown only when a network is up; otherwise it is removed from the
        // layout and no ad is requested.
        if (isNetworkAvailable()) {
            loadBannerAd();
            baannnerbottom.setVisibility(View.VISIBLE);
        } else {
            baannnerbottom.setVisibility(View.GONE);
        }
        cropContainer = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        doneButton = findViewById(R.id.done);
        closeView = findViewById(R.id.closeView);
        ImageView show = findViewById(R.id.show);
        resultImage = findViewById(R.id.our_image);
        rotateButton = findViewById(R.id.rotate);
        rootLayout = findViewById(R.id.rootRelative);
        closeButton = findViewById(R.id.CloseView);

        magnifier = findViewById(R.id.imageMag);
        magnifierContainer = findViewById(R.id.relMag);
        try {
            manufacturer = Build.MANUFACTURER;
            System.out.println("manufacturer" + manufacturer);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // On first launch the CloseView1 flag is false, so the hint overlay is shown and the
            // flag is stored as true; later launches hide the overlay.
            closeViewBoolean = PrefsHelper.getBoolean(this, "CloseView1", false);
            if (!closeViewBoolean) {
                PrefsHelper.putBoolean(getApplicationContext(), "CloseView1", true);
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
            // Stays hidden until the done button is pressed.
            rootLayout.setVisibility(View.INVISIBLE);
            sourceBitmap = CRAZY_HomeActivity.selectedImage;
            // The hint toast appears only for these two manufacturer strings, and the comparison
            // is case-sensitive.
            if (manufacturer.equals("samsung")) {
                Toast.makeText(CRAZY_ImageCutActivity.this, "Check now Rotation Required or not", Toast.LENGTH_SHORT).show();
            } else if (manufacturer.equals("Sony")) {
                Toast.makeText(CRAZY_ImageCutActivity.this, "Check now Rotation Required or not", Toast.LENGTH_SHORT).show();
            }
            bitmap_width = sourceBitmap.getWidth();
            bitmap_height = sourceBitmap.getHeight();
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            ScreenWidth = displaymetrics.widthPixels;
            ScreenHeight = displaymetrics.heightPixels;
            float density = getResources().getDisplayMetrics().density;
            // The available area is the full width less 1 dp and the height less 60 dp; on a
            // 1080x1920 screen at density 3 that gives 1077 by 1740 px.
            int widht_controll = ScreenWidth - (int) (1 * density);
            int height_controll = ScreenHeight - (int) (60 * density);
            // Grow or shrink the bitmap in steps until it fits the available screen area
            if (bitmap_width < widht_controll && bitmap_height < height_controll) {
                // Grows both sides by 10% per step, truncating, until the width reaches the limit
                // less 20 px or the height reaches its limit. With 1077x1740, a 500x400 image goes
                // 550x440, 605x484, 665x532 … 972x777, then 1069x854, where the width passes 1057
                // and the loop stops.
                while (true) {
                    if (bitmap_width >= widht_controll - 20 || bitmap_height >= height_controll)
                        break;
                    bitmap_width = (int) (bitmap_width * 1.1);
                    bitmap_height = (int) (bitmap_height * 1.1);
                }
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmap_width, bitmap_height, true);
            } else {
                // Shrinks both sides by 10% per step until both fit. With 1077x1740, a 2000x1500
                // image goes 1800x1350, 1620x1215, 1458x1093, 1312x983, 1180x884, then 1062x795,
                // which fits.
                while (true) {
                    if (bitmap_width <= widht_controll && bitmap_height <= height_controll)
                        break;
                    bitmap_width = (int) (bitmap_width * 0.9);
                    bitmap_height = (int) (bitmap_height * 0.9);
                }
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, bitmap_width, bitmap_height, true);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
            layoutParams.height = sourceBitmap.getHeight();
            layoutParams.width = sourceBitmap.getWidth();
            cropContainer.setLayoutParams(layoutParams);
            // If construction fails, cropView stays null; addView in setupClickListeners then
            // throws, and the outer catch ends setup silently.
            try {
                cropView = new CropView(this, sourceBitmap);
            } catch (Exception | Error e) {
            }
            setupClickListeners();
            // resetCrop swaps the CropView just added for a new one built from the same bitmap, so
            // the constructor runs twice and points ends up as the second view's list.
            resetCrop();
        } catch (Exception | Error e) {
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner only if loadBannerAd created it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Freehand tracing surface. It draws the bitmap and the traced path, records touch points into
     * the static list and shows a magnified patch while the finger moves. Once the outline closes,
     * it hands further touches to a pinch detector that changes only the drawn scale.
     */
    public static class CropView extends View implements View.OnTouchListener {

        /**
         * Shared with the activity and reassigned by every constructor run, so the activity reads
         * the newest view's points.
         */
        public static List<Point> points;
        public boolean enabled = false;
        public Bitmap image;
        public Point startPoint = null;
        public Point endPoint = null;
        /**
         * startPoint is set by the first touch event handled while tracing, even if that point is
         * out of bounds and not stored; hasStartPoint keeps later events from moving it.
         */
        public boolean hasStartPoint = false;
        public ScaleGestureDetector scaleDetector;
        public int imgHeight, imgWidth, viewHeight, viewWidth;
        public Paint strokePaint;
        /**
         * True while the user traces. Once the outline closes it is set to false, after which
         * touches go to the scale detector and no more points are added.
         */
        public boolean freeDrawing = true;
        /**
         * Pinch zoom factor used only in onDraw; the stored points and cropImage stay in unscaled
         * view coordinates.
         */
        public float scale = 1f;


        public CropView(Context c, Bitmap bmp) {
            super(c);
            try {
                image = bmp;
                imgWidth = image.getWidth();
                imgHeight = image.getHeight();
                System.out.println("img_width" + imgWidth + "img_height" + imgHeight);
                DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
                viewWidth = displaymetrics.widthPixels;
                viewHeight = displaymetrics.heightPixels;
                this.setFocusable(true);
                this.setFocusableInTouchMode(true);
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                // Dashes are 10 px drawn and 20 px gap, starting 5 px into the pattern.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{10f, 20f}, 5f));
                strokePaint.setStrokeWidth(5);
                strokePaint.setColor(Color.WHITE);

                // A software layer is used so that the shadow set on strokePaint below is drawn on
                // the path, which hardware-accelerated canvases have not supported for shapes on
                // older API levels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);

                strokePaint.setShadowLayer(5.5f, 6f, 6, 0x80000000);
                this.setOnTouchListener(this);
                points = new ArrayList<Point>();
                hasStartPoint = false;
                scaleDetector = new ScaleGestureDetector(c, new ScaleListener());
            } catch (Exception | Error e) {
            }
        }

        /**
         * True when a lies within 2 px of b on both axes and at least 10 points are recorded; the
         * bounds are strict, so a 3 px difference fails. With b at (100,100), (102,98) is near and
         * (103,100) is not. The count requirement stops the outline from closing at the start of a
         * stroke, where the first points sit next to the start point.
         */
        public final boolean isNearPoint(Point a, Point b) {
            if (((b.x - 3) < a.x && a.x < (b.x + 3)) && (((b.y - 3) < a.y) && (a.y < (b.y + 3))) && (points.size() >= 10)) {
                return true;
            }
            return false;
        }

        /**
         * Returns true unconditionally; the done button uses the result as cropImage's flag, and
         * onTouch ignores it.
         */
        public static boolean isPathClosed() {
            return true;
        }

        public boolean getBooleanValue() {
            return enabled;
        }

        /**
         * Draws the bitmap and a smoothed outline at the pinch scale, visiting only even indices.
         * The first even point starts the path, each later even point with a successor becomes a
         * quad control point ending at that successor, and a final even point without one gets a
         * straight line and becomes endPoint. With 5 points: moveTo p0, quadTo(p2, p3), lineTo p4,
         * and p1 is skipped.
         */
        @Override
        public void onDraw(Canvas canvas) {
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            boolean first = true;
            Path path = new Path();
            for (int i = 0; i < points.size(); i += 2) {
                Point point = points.get(i);
                if (first) {
                    first = false;
                    path.moveTo(point.x, point.y);
                } else if (i < points.size() - 1) {

                    Point next = points.get(i + 1);
                    path.quadTo(point.x, point.y, next.x, next.y);
                } else {
                    endPoint = points.get(i);
                    path.lineTo(point.x, point.y);
                }
            }
            canvas.drawPath(path, strokePaint);
        }

        /**
         * Returns true for every event, which consumes it so that move and lift events keep
         * arriving for this gesture.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            Point point = new Point();

            point.x = (int) event.getX();
            point.y = (int) event.getY();
            if ((event.getAction() == MotionEvent.ACTION_DOWN))
                magnifierContainer.setVisibility(VISIBLE);
            // The magnifier shows the 100x100 patch of the drawing cache centred on the finger,
            // copied at scale 1. A touch at x=30 gives a left edge of -20, so createBitmap throws,
            // the exception is printed and the magnifier keeps its last patch. The cache is built
            // before this event's point is added, so the patch shows the path up to the previous
            // event.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                try {
                    setDrawingCacheEnabled(true);
                    buildDrawingCache();
                    Bitmap immutableBitmap = getDrawingCache();
                    int x = point.x - 50;
                    int y = point.y - 50;
                    float scaleWidth = 1;
                    float scaleHeight = 1;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap croppedBitmap = Bitmap.createBitmap(immutableBitmap, Math.round(x), Math.round(y), 100, 100, matrix, true);
                    magnifier.setImageBitmap(croppedBitmap);
                    magnifier.invalidate();
                    destroyDrawingCache();
                    setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // While tracing, a point is stored only if it is within imgWidth and imgHeight. Once
            // at least 10 points exist, a touch within 2 px of the start appends startPoint,
            // closes the outline and ends tracing, and that event's own point is not stored.
            if (freeDrawing) {
                if (hasStartPoint) {
                    if (isNearPoint(startPoint, point)) {
                        points.add(startPoint);
                        freeDrawing = false;
                        isPathClosed();
                    } else {
                        if ((point.x <= imgWidth) && (point.y <= imgHeight))
                            points.add(point);
                    }
                } else {
                    if ((point.x <= imgWidth) && (point.y <= imgHeight))
                        points.add(point);
                }
                if (!hasStartPoint) {
                    startPoint = point;
                    hasStartPoint = true;
                }
            } else {
                // After the outline closes, events feed only the pinch detector, which changes
                // scale through ScaleListener.
                scaleDetector.onTouchEvent(event);
            }


            invalidate();
            // On lift, the magnifier hides, and if tracing is still on with more than 12 points,
            // startPoint is appended to close the outline. With 12 or fewer points tracing stays
            // on, and the next touch adds to the same outline. When this test runs, the end is
            // never near the start, because a lift near the start already closed the outline
            // above.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                magnifierContainer.setVisibility(GONE);
                endPoint = point;
                if (freeDrawing) {
                    if (points.size() > 12) {
                        if (!isNearPoint(startPoint, endPoint)) {
                            freeDrawing = false;
                            points.add(startPoint);
                            isPathClosed();
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Multiplies the scale by each gesture step and clamps it to the range 0.1 to 5; 4.0 with
         * a factor of 1.5 gives 6.0, which is stored as 5.0.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                scale = Math.max(0.1f, Math.min(scale, 5.0f));
                invalidate();
                return true;
            }
        }
    }
}
