/*
 * Builds a text-editing screen: one TextView over a square background image, restyled through seek
 * bars (size, shadow radius, shadow X and Y offsets), color pickers for text and shadow, an
 * alignment dialog and a horizontal strip of font thumbnails. Bitmap stickers from the gallery or
 * camera can be added to the same frame. onCreate places every view at absolute positions computed
 * from the display size, and its listeners write the shared shadow fields and restyle the text.
 * Camera and gallery results come back through onActivityResult, are scaled and given a white
 * border, then become StickerViews tracked in stickerList. Save and done draw canvasFrame into a
 * bitmap, and ImageSaveTask writes it as a PNG to external storage, optionally offers it for
 * sharing, and finishes the activity.
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Utils.CRAZY_HorizontalListView;
import com.melsaro.metal.CrazyEchoMirror.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ColorPickerDialog;
import unnamed.StickerView;
import unnamed.TextInputDialog;
import unnamed.TextStickerView;

/**
 * An Activity that holds all its editing state in fields; most are public and several are static,
 * so their values outlive the instance and are shared with any other instance of this class.
 */
public class CRAZY_EditTextActivity extends Activity {
    // Permissions
    public static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Set from the default display in onCreate and then used for every absolute position and for
     * capping gallery images at the screen width; because they are static, a later instance
     * overwrites them.
     */
    public static int screenWidth, screenHeight;
    public LinearLayout overlayLayout;
    public RelativeLayout rootLayout;
    public LinearLayout inputPanel;
    public Button galleryButton;
    public Button cameraButton;
    public Button placeholderButton;
    public Button saveButton;
    public Button shadowButton;
    public Button gravityButton;
    public Button doneButton;
    public TextView sizeLabel;
    public TextView shadowLabel;
    public TextView shadowYLabel;
    public TextView shadowXLabel;
    public MediaScannerConnection mediaScanner;
    /**
     * A square image of screen width whose asset is picked by the id_background_behind_text extra;
     * onCreate centers it vertically behind the shorter canvasFrame.
     */
    public ImageView backgroundImage;
    /**
     * Starts with Background/background_1.png, may be given a frame asset chosen by number_frame,
     * and on request code 3 gets a blurred gallery image; clicking it takes every item out of edit
     * mode.
     */
    public ImageView frameImage;
    public LinearLayout topLayout;
    /**
     * Shared by ImageSaveTask: its constructor replaces this reference, and onPostExecute
     * dismisses whatever dialog it points to at that moment.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the path last resolved by getRealPathFromUri in onActivityResult; it can be null when
     * the provider returned a null _data value.
     */
    public String selectedImagePath;
    /**
     * Created in onCreate; its completion callback casts the edited view to TextStickerView and
     * sets the entered text on it.
     */
    public TextInputDialog stickerManager;
    /**
     * Static, so it is shared across instances; in this class it is only read, and it is taken out
     * of edit mode whenever a sticker is selected or a selection-clearing click arrives.
     */
    public static TextStickerView lastSelectedText;

    /**
     * The sticker currently in edit mode; selectSticker and onEdit switch the old one off before
     * storing the new one, so these paths leave at most one sticker marked in edit mode.
     */
    public static StickerView selectedSticker;
    /**
     * Stickers in the order addSticker appended them; onBringToFront moves an entry to the end and
     * onDelete removes it, and of these two only onDelete also changes canvasFrame.
     */
    public ArrayList<View> stickerList;
    /**
     * The frame that save and done draw into a bitmap; it holds mainText first and then each
     * sticker, so stickers draw above the text.
     */
    public FrameLayout canvasFrame;
    /**
     * The single text view that every seek bar, picker, font click and the input field restyle or
     * rewrite.
     */
    public TextView mainText;
    public Button colorButton;
    /**
     * Seeds both color pickers and is changed only by the text color picker; mainText itself
     * starts black, so this value is not what is on screen until a color is picked.
     */
    public int textColor = -5491902;

    /**
     * Feeds the font strip with 38 thumbnails; getItem and getItemId carry no data, so the click
     * handler works from the position alone.
     */
    public BaseAdapter fontAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Positions 0 to 37, the same range the font click handler maps to
            // CRAZY_fonts/font_ori_<position> files.
            return 38;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new item view and ignores the recycled view argument, so every
            // scroll step decodes the thumbnail asset again.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crazy_viewitem_square, null);
            ImageView imageView = itemView.findViewById(R.id.imageFrame);
            imageView.setImageBitmap(crazy_loadImageFromAsset(CRAZY_EditTextActivity.this, "ThumbFrame/" + "font_" + position + ".png"));
            imageView.setId(position);
            return itemView;
        }
    };

    /**
     * Opens the asset, decodes it and closes the stream through try-with-resources; a missing
     * asset gives IOException and null, and a file BitmapFactory cannot decode also gives null.
     */
    public static Bitmap crazy_loadImageFromAsset(Context context, String path) {
        try (InputStream stream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of the view's current size, so the view must
     * already be laid out: a width or height of 0 makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        // canvasFrame gets Color.TRANSPARENT as its background, which installs a ColorDrawable, so
        // for that view this branch runs and uncovered areas stay transparent in the PNG instead
        // of turning white.
        if (background != null) {
            background.draw(canvas);
        } else {
            // Views without a background are captured on opaque white.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    public static void requestStoragePermission(Activity activity) {
        // Only the write permission is checked. When it is not granted, both storage
        // permissions are passed on with code 1.
        if (activity.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; onCreate goes on building the layout without waiting
            // for the user's answer.
            activity.requestPermissions(storagePermissions, 1);
        }
    }

    /**
     * Wraps a bitmap in a StickerView that fills canvasFrame, wires its delete, edit and
     * bring-to-front callbacks, records it in stickerList and makes it the sticker in edit mode.
     */
    public final void addSticker(Bitmap bitmap) {
        final StickerView sticker = new StickerView(CRAZY_EditTextActivity.this);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removing the sticker from both the list and the frame keeps stickerList matching
                // the frame's sticker children.
                stickerList.remove(sticker);
                canvasFrame.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // selectSticker, at the end of addSticker, stores a sticker before any sticker can
                // report an edit, so selectedSticker holds a value when this runs.
                if (lastSelectedText != null) {
                    lastSelectedText.setInEdit(false);
                }
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                stickerView.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the entry to the end of the list: for [A, B, C], bringing A forward gives
                // [B, C, A], and a sticker that is already last stays put. Only the list order
                // changes here, not the child order in canvasFrame.
                int indexOf = stickerList.indexOf(stickerView);
                if (indexOf != stickerList.size() - 1) {
                    stickerList.add(stickerList.size(), stickerList.remove(indexOf));
                }
            }
        });
        // The sticker spans the whole frame, so it can pick up touches anywhere over it.
        canvasFrame.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerList.add(sticker);
        selectSticker(sticker);
    }

    /**
     * Scales the image so its shorter side is 500 pixels, keeping the aspect ratio, then pads it
     * with a white margin of border pixels. The first scale fixes the width at 500. A portrait
     * result is then rescaled to the same size, a landscape one so that its height is 500, and a
     * square one is left as it is. Example: 1000x750 becomes 500x375, then 666x500.
     */
    public Bitmap addPaddingBorder(Bitmap bitmap, int border) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 500, (bitmap.getHeight() * 500) / bitmap.getWidth(), false);
        if (scaled.getWidth() < scaled.getHeight()) {
            scaled = Bitmap.createScaledBitmap(scaled, 500, (scaled.getHeight() * 500) / scaled.getWidth(), false);
        } else if (scaled.getWidth() > scaled.getHeight()) {
            scaled = Bitmap.createScaledBitmap(scaled, (scaled.getWidth() * 500) / scaled.getHeight(), 500, false);
        }
        // It adds border pixels on every side. With border 20, 666x500 becomes 706x540 on a white
        // fill, with the image drawn at (20, 20).
        Bitmap bordered = Bitmap.createBitmap(scaled.getWidth() + (border * 2), scaled.getHeight() + (border * 2), scaled.getConfig());
        Canvas canvas = new Canvas(bordered);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaled, border, border, null);
        Log.d("bmp", "" + scaled.getWidth());
        return bordered;
    }

    // Stack blur: a horizontal pass into separate channel arrays, then a vertical pass back into the pixels
    public Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        // Scales by the scale factor first, rounding each side; the caller passes 1.0, so a
        // 900x900 input stays 900x900. The radius check comes after this scaling and copying, and
        // any radius below 1 returns null.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * scale), Math.round(((float) bitmap.getHeight()) * scale), false);
        // Copies with mutable set to true, because setPixels at the end needs a mutable bitmap.
        Bitmap copy = scaled.copy(scaled.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        Log.e("pix", width + " " + height + " " + pixelCount);
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        // div is the window length 2*radius+1; radius 40 gives 81.
        int div = radius + radius + 1;
        int[] red = new int[pixelCount];
        int[] green = new int[pixelCount];
        int[] blue = new int[pixelCount];
        int[] vmin = new int[Math.max(width, height)];
        // divSum is (radius+1) squared, the total of the triangular weights radius+1-|i| across
        // the window: radius 2 gives weights 1,2,3,2,1, which sum to 9. dv maps any weighted sum
        // to its average, and the largest sum, 255*divSum, stays below the table length
        // divSum*256.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        int dvLength = divSum * 256;
        int[] dv = new int[dvLength];
        for (int i = 0; i < dvLength; i++) {
            dv[i] = i / divSum;
        }
        // A ring buffer of div RGB triples holding the pixels now in the window, so each one can
        // be subtracted from the running sums when it leaves.
        int[][] stack = new int[div][3];
        int r1 = radius + 1;
        // yi walks the channel arrays pixel by pixel across all rows; yw is the index in pixels
        // where the current row starts.
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < height; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // Seeds the window for the row; positions before 0 repeat the first pixel and
            // positions past the end repeat the last. Pixels right of center go into the in sums,
            // and the center and left ones into the out sums.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[yi + Math.min(widthMax, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0xff00) >> 8;
                sir[2] = pixel & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackPointer = radius;
            // Each step writes the weighted average, drops one weight from every pixel in the left
            // half by subtracting the out sums, swaps the oldest ring entry for the pixel radius+1
            // to the right, and moves the new center pixel from the in sums to the out sums.
            for (int x = 0; x < width; x++) {
                red[yi] = dv[rsum];
                green[yi] = dv[gsum];
                blue[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // vmin depends only on x, so it is filled during the first row and reused for
                // every later row; the index stops at widthMax at the right edge.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[yw + vmin[x]];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0xff00) >> 8;
                sir[2] = pixel & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += width;
        }
        // The vertical pass runs the same sliding window down each column, reading the
        // horizontally blurred channel arrays.
        for (int x = 0; x < width; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // yp starts radius rows above the top, and Math.max(0, yp) makes those rows read row
            // 0.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = red[index];
                sir[1] = green[index];
                sir[2] = blue[index];
                int rbs = r1 - Math.abs(i);
                rsum += red[index] * rbs;
                gsum += green[index] * rbs;
                bsum += blue[index] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops advancing once i reaches heightMax, so on images shorter than the
                // window the lower part of the window keeps reading the last row.
                if (i < heightMax) {
                    yp += width;
                }
            }
            int stackPointer = radius;
            int index = x;
            for (int y = 0; y < height; y++) {
                // Keeps each pixel's alpha bits and replaces only red, green and blue with the
                // averages.
                pixels[index] = pixels[index] & ~0xffffff | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Holds the row offset, already multiplied by width, of the row radius+1 below
                    // y, capped at the last row; it is filled for the first column and reused for
                    // the rest.
                    vmin[y] = Math.min(y + r1, heightMax) * width;
                }
                int source = vmin[y] + x;
                sir[0] = red[source];
                sir[1] = green[source];
                sir[2] = blue[source];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                index += width;
            }
        }
        Log.e("pix", width + " " + height + " " + pixelCount);
        // Writes the blurred pixels back into the mutable copy, which is returned; the input
        // bitmap is not modified.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Asks the content resolver for the _data column of the URI. A null cursor falls back to the
     * URI's own path, and a provider without that column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor query = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (query == null) {
            return uri.getPath();
        }
        query.moveToFirst();
        String path = query.getString(query.getColumnIndexOrThrow("_data"));
        // The cursor is closed right after the single read; the result is a plain file path for
        // BitmapFactory.decodeFile in onActivityResult.
        query.close();
        return path;
    }

    /**
     * Opens the picker on the current textColor and passes the alpha flag through; the color
     * button passes false.
     */
    public void showTextColorPicker(boolean supportsAlpha) {
        new ColorPickerDialog(this, this.textColor, supportsAlpha, new ColorPickerDialog.OnColorPickedListener() {

            @Override
            public void onColorPicked(ColorPickerDialog dialog, int color) {
                CRAZY_EditTextActivity.this.textColor = color;
                // Formatting and parsing round-trips the ARGB int: 0xFF102030 becomes "#ff102030"
                // and parses back to the same value, and %x prints negative ints as unsigned two's
                // complement, so the alpha bits survive.
                mainText.setTextColor(Color.parseColor(String.format("#%08x", color)));
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * Opened by the shadow button with alpha enabled. It starts from textColor, and a pick
     * replaces shadowColor and reapplies the whole shadow layer with the current radius and
     * offsets.
     */
    public void showShadowColorPicker(boolean supportsAlpha) {
        new ColorPickerDialog(this, this.textColor, supportsAlpha, new ColorPickerDialog.OnColorPickedListener() {

            @Override
            public void onColorPicked(ColorPickerDialog dialog, int color) {
                shadowColor = Color.parseColor(String.format("#%08x", color));
                mainText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
    }

    /**
     * These four fields are shared by the shadow picker and three seek bars; setShadowLayer takes
     * all of them at once, so each handler changes one field and passes all four.
     */
    public int shadowColor = Color.BLACK;
    public int shadowDx = 5;
    public int shadowDy = 5;
    /**
     * Starts at 3, but onCreate applies a radius of 0 and sets the radius bar's initial progress
     * before attaching its listener, so no shadow shows until the bar or the shadow picker is
     * used.
     */
    public int shadowRadius = 3;
    /**
     * Empty until a save finishes; ImageSaveTask writes it on the background thread and reads it
     * in onPostExecute, where an empty value means the write failed.
     */
    public String savedImagePath = "";
    /**
     * Static, and overwritten by each save with the captured bitmap wrapped as a drawable.
     */
    public static Drawable lastSavedDrawable;

    /**
     * Runs saveBitmapToFile off the UI thread; construct and execute it on the UI thread, since
     * the constructor shows a progress dialog and onPostExecute finishes the activity.
     */
    public class ImageSaveTask extends AsyncTask<Void, Void, Void> {
        public Bitmap captureBitmap;
        public boolean shouldShare;

        public ImageSaveTask(Bitmap bitmap, boolean shouldShare) {
            this.captureBitmap = bitmap;
            this.shouldShare = shouldShare;
            // The dialog is shown from the constructor, before execute, so it stays visible for
            // the whole background write.
            progressDialog = new ProgressDialog(CRAZY_EditTextActivity.this);
            progressDialog.setMessage("Saving..");
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            savedImagePath = saveBitmapToFile(this.captureBitmap);
            lastSavedDrawable = new BitmapDrawable(getResources(), this.captureBitmap);
            // The result reaches the calling activity only when finish runs in onPostExecute.
            setResult(RESULT_OK);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // An empty path means saveBitmapToFile failed, so nothing is shared. When sharing is
            // off, the activity only closes; otherwise it closes once the chooser is started.
            if (savedImagePath.equals("") || !this.shouldShare) {
                finish();
                return;
            }
            // The chooser is a separate activity, so finishing right after starting it does not
            // cancel the share.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.SUBJECT", "Subject Here");
            intent.putExtra("android.intent.extra.TEXT", "Here is the crazy_share content body");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(savedImagePath)));
            startActivity(Intent.createChooser(intent, "Share via"));
            finish();
        }
    }

    /**
     * Writes to one fixed file in the external storage root, so each save overwrites the previous
     * one. Any exception, whether from opening the stream or from compressing, is printed and
     * turned into an empty string.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_collage_tai.png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                // try-with-resources calls close again afterwards; closing a FileOutputStream a
                // second time does nothing.
                fileOutputStream.close();
                // Started before returning so the media store picks up the overwritten file; the
                // scan itself completes asynchronously.
                scanMediaFile(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Connects a MediaScannerConnection. The connected callback starts the scan and the completion
     * callback disconnects, so each scan opens and closes its own connection. Both callbacks reach
     * the connection through the mediaScanner field, which this method reassigns on every call.
     */
    public void scanMediaFile(String filePath) {
        MediaScannerConnection.MediaScannerConnectionClient msClient = new MediaScannerConnection.MediaScannerConnectionClient() {
            // Copies the path into the client, so the callback scans the value passed to this
            // call.
            private String path = filePath;

            @Override
            public void onMediaScannerConnected() {
                mediaScanner.scanFile(this.path, null);
                Log.i("msClient obj", "connection established");
            }

            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                mediaScanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        };
        mediaScanner = new MediaScannerConnection(this, msClient);
        mediaScanner.connect();
    }

    /**
     * Takes the previous sticker and the text sticker out of edit mode before marking the new one;
     * both statics may be null, but sticker must not be.
     */
    public final void selectSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (lastSelectedText != null) {
            lastSelectedText.setInEdit(false);
        }
        selectedSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Attached to mainText; setting a click listener makes the view clickable, so taps on the text
     * are consumed here and do nothing.
     */
    public class IgnoreTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Attached to frameImage, so a tap on it leaves no sticker or text sticker in edit mode.
     */
    public class ClearSelectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (CRAZY_EditTextActivity.selectedSticker != null) {
                CRAZY_EditTextActivity.selectedSticker.setInEdit(false);
            }
            if (CRAZY_EditTextActivity.lastSelectedText != null) {
                CRAZY_EditTextActivity.lastSelectedText.setInEdit(false);
            }
        }
    }

    /**
     * Attached to placeholderButton, whose tap does nothing.
     */
    public class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Asks a camera app to write image.jpg in the external storage root and passes it a
     * FileProvider URI; the authority must match a provider the app declares, or getUriForFile
     * throws IllegalArgumentException. Request code 2 makes onActivityResult read the same path
     * back.
     */
    public class CameraCaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", file);
            intent.putExtra("output", uri);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Starts an image pick from the media store through a chooser; request code 4 turns the result
     * into a bordered sticker.
     */
    public class GalleryPickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);
        }
    }

    /**
     * Dispatches on request code once RESULT_OK arrives: 2 reads the camera file, 3 blurs a picked
     * image into frameImage, 4 adds a picked image as a sticker, and 1 decodes a picked image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // These checks are not chained with else, so a result that matches one of them still falls
        // through to the RESULT_OK block below.
        if (resultCode == 2000 && requestCode == 2000) {
            finish();
        }
        if (resultCode == 4000 && requestCode == 2000) {
            setResult(4000);
            finish();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri data = intent.getData();
                Log.d("URI VAL", "selectedImageUri = " + data.toString());
                this.selectedImagePath = getRealPathFromUri(data);
                // A null path, which happens when the _data value was null, skips decoding and
                // only logs.
                if (this.selectedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    if (bitmap == null) {
                        return;
                    }
                    float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / ratio), false);
                    }
                    Log.d("Wid", "" + screenWidth);
                    System.out.println("local image");
                    return;
                }
                System.out.println("picasa image!");
            } else if (requestCode == 2) {
                // Decodes the camera file to roughly 1000 by 700 pixels, then adds the border; a
                // file that fails to decode gives null here.
                Bitmap decodeSampledBitmap = decodeSampledBitmap(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg").getAbsolutePath(), 1000, 700);
                addSticker(addPaddingBorder(decodeSampledBitmap, 20));
            } else if (requestCode == 3) {
                Uri data = intent.getData();
                Log.d("URI VAL", "selectedImageUri = " + data.toString());
                this.selectedImagePath = getRealPathFromUri(data);
                if (this.selectedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    if (bitmap == null) {
                        return;
                    }
                    // Stretches the picked image to 900x900 whatever its aspect ratio, then blurs
                    // it with radius 40 at full scale.
                    frameImage.setImageBitmap(blurBitmap(Bitmap.createScaledBitmap(bitmap, 900, 900, false), 1.0f, 40));
                    System.out.println("local image");
                    return;
                }
                System.out.println("picasa image!");
            } else if (requestCode == 4) {
                Uri data = intent.getData();
                Log.d("URI VAL", "selectedImageUri = " + data.toString());
                this.selectedImagePath = getRealPathFromUri(data);
                if (this.selectedImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    if (bitmap == null) {
                        return;
                    }
                    // Caps the width at the screen width and keeps the aspect ratio. Example: a
                    // 3000x2000 image on a 1080-pixel screen has ratio 1.5 and becomes 1080x720;
                    // addPaddingBorder then turns it into 750x500 and, with border 20, 790x540.
                    float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / ratio), false);
                    }
                    addSticker(addPaddingBorder(bitmap, 20));
                    System.out.println("local image");
                    return;
                }
                System.out.println("picasa image!");
            }
        }
    }

    /**
     * Decoding runs twice. The first decode only reads the dimensions, and the second decodes with
     * a sample size chosen so the result is roughly within maxWidth wide and maxHeight high.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        // inJustDecodeBounds makes this call fill only outWidth and outHeight without allocating
        // pixels; if the file cannot be read, both are -1, the sample size stays 1, and the final
        // decode returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        // RGB_565 uses two bytes per pixel and keeps no alpha, which suits a camera JPEG.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > maxHeight) {
            // Example with limits 1000 and 700: a 4000x3000 photo gives round(3000/700) = 4, and
            // 4000/4 = 1000 is not above 1000, so the factor stays 4 and the result is 1000x750.
            sampleSize = Math.round(((float) height) / ((float) maxHeight));
        }
        // The width check replaces the height-based factor outright. It only triggers when that
        // factor still leaves the width above maxWidth, so the new factor is the larger one.
        if (width / sampleSize > maxWidth) {
            // Example: 3000x600 skips the height step, then 3000/1 exceeds 1000 and the factor
            // becomes 3; the decoder rounds a non-power-of-two sample size down to a power of two,
            // so the image decodes at 1500x300.
            sampleSize = Math.round(((float) width) / ((float) maxWidth));
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Maps the size bar's 0 to 200 straight to text size in scaled pixels; the bar starts at 70,
     * matching the 70 that onCreate applies.
     */
    public class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mainText.setTextSize(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class BlurRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The radius bar runs from 0 to 20, and a radius of 0 removes the shadow layer.
            shadowRadius = progress;
            mainText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class ShadowXSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The bar's range of 0 to 30 maps to offsets of -15 to 15, so progress 20 gives 5. The
            // bar starts at 17, which means 2, but that progress is set before the listener, so
            // the offset stays at 5 until the bar moves.
            shadowDx = progress - 15;
            mainText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class ShadowYSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same mapping as the X offset: progress 10 gives -5, which moves the shadow up.
            shadowDy = progress - 15;
            mainText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Builds the whole screen in code. It loads the layout, asks for storage permission, reads the
     * number_frame and id_background_behind_text extras, and places every view at an absolute x
     * and y computed as fractions of the display size. screenWidth and screenHeight must be set
     * before any of the positions below are computed.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crazy_activity_edit_text);
        requestStoragePermission(this);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(Color.parseColor("#e9e9e9"));
        int frameNumber = getIntent().getIntExtra("number_frame", 0);
        frameImage = new ImageView(this);
        frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Background/background_1.png"));
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        topLayout = new LinearLayout(this);
        // (screenWidth*16)/16 equals screenWidth, so the layout is square.
        ActionBar.LayoutParams layoutParams4 = new ActionBar.LayoutParams(screenWidth, (screenWidth * 16) / 16);
        topLayout.setX(0.0f);
        topLayout.setY(screenHeight / 5);
        topLayout.setLayoutParams(layoutParams4);
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        // Frame numbers 1 and 2 both load f1_1, and from 3 to 51 number n loads f1_<n-1>. Any
        // other number, including the default 0, keeps the background_1.png image set above.
        switch (frameNumber) {
            case 1:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_1.png"));
                break;
            case 2:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_1.png"));
                break;
            case 3:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_2.png"));
                break;
            case 4:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_3.png"));
                break;
            case 5:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_4.png"));
                break;
            case 6:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_5.png"));
                break;
            case 7:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_6.png"));
                break;
            case 8:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_7.png"));
                break;
            case 9:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_8.png"));
                break;
            case 10:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_9.png"));
                break;
            case 11:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_10.png"));
                break;
            case 12:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_11.png"));
                break;
            case 13:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_12.png"));
                break;
            case 14:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_13.png"));
                break;
            case 15:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_14.png"));
                break;
            case 16:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_15.png"));
                break;
            case 17:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_16.png"));
                break;
            case 18:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_17.png"));
                break;
            case 19:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_18.png"));
                break;
            case 20:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_19.png"));
                break;
            case 21:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_20.png"));
                break;
            case 22:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_21.png"));
                break;
            case 23:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_22.png"));
                break;
            case 24:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_23.png"));
                break;
            case 25:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_24.png"));
                break;
            case 26:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_25.png"));
                break;
            case 27:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_26.png"));
                break;
            case 28:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_27.png"));
                break;
            case 29:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_28.png"));
                break;
            case 30:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_29.png"));
                break;
            case 31:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_30.png"));
                break;
            case 32:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_31.png"));
                break;
            case 33:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_32.png"));
                break;
            case 34:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_33.png"));
                break;
            case 35:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_34.png"));
                break;
            case 36:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_35.png"));
                break;
            case 37:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_36.png"));
                break;
            case 38:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_37.png"));
                break;
            case 39:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_38.png"));
                break;
            case 40:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_39.png"));
                break;
            case 41:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_40.png"));
                break;
            case 42:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_41.png"));
                break;
            case 43:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_42.png"));
                break;
            case 44:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_43.png"));
                break;
            case 45:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_44.png"));
                break;
            case 46:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_45.png"));
                break;
            case 47:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_46.png"));
                break;
            case 48:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_47.png"));
                break;
            case 49:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_48.png"));
                break;
            case 50:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_49.png"));
                break;
            case 51:
                frameImage.setImageBitmap(crazy_loadImageFromAsset(this, "Frame/f1_50.png"));
                break;
        }
        overlayLayout = new LinearLayout(this);
        ActionBar.LayoutParams layoutParams5 = new ActionBar.LayoutParams(screenWidth, (screenWidth * 16) / 16);
        overlayLayout.setX(0.0f);
        overlayLayout.setY(0.0f);
        overlayLayout.setLayoutParams(layoutParams5);
        overlayLayout.setBackgroundColor(Color.parseColor("#98cfaf"));
        canvasFrame = findViewById(R.id.layout_view);
        canvasFrame.setY(0.0f);
        canvasFrame.setX(0.0f);
        // canvasFrame is as wide as the screen and three quarters as high: a width of 1080 gives a
        // height of 810.
        canvasFrame.getLayoutParams().width = screenWidth;
        canvasFrame.getLayoutParams().height = (screenWidth * 3) / 4;
        canvasFrame.setBackgroundColor(Color.TRANSPARENT);
        frameImage.setOnClickListener(new ClearSelectionClickListener());
        backgroundImage = new ImageView(this);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ActionBar.LayoutParams layoutParams6 = new ActionBar.LayoutParams(screenWidth, screenWidth);
        // Moves the square background up by half the difference between its height and
        // canvasFrame's, which centers it vertically on the frame: width 1080 gives (1080 - 810)/2
        // = 135, so y is -135.
        backgroundImage.setY(-((screenWidth - ((screenWidth * 3) / 4)) / 2));
        backgroundImage.setX(0.0f);
        backgroundImage.setLayoutParams(layoutParams6);
        int backgroundNumber = getIntent().getIntExtra("id_background_behind_text", 0);
        // The default id 0 loads background_0.jpg.
        backgroundImage.setImageBitmap(crazy_loadImageFromAsset(this, "Background/background_" + backgroundNumber + ".jpg"));
        sizeLabel = new TextView(this);
        sizeLabel.setText("Size");
        // Labels and seek bars sit in two rows between about 67 and 75 percent of the screen
        // height, with the left column at 0 to 4 percent of the width and the right column at
        // about half.
        sizeLabel.setY((int) (screenHeight * 0.74d));
        sizeLabel.setX((int) (screenWidth * 0.54d));
        rootLayout.addView(sizeLabel);
        shadowLabel = new TextView(this);
        shadowLabel.setText("Shadow");
        shadowLabel.setY((int) (screenHeight * 0.74d));
        shadowLabel.setX((int) (screenWidth * 0.04d));
        rootLayout.addView(shadowLabel);
        shadowYLabel = new TextView(this);
        shadowYLabel.setText("ShadowY");
        shadowYLabel.setY((int) (screenHeight * 0.67d));
        shadowYLabel.setX((int) (screenWidth * 0.54d));
        rootLayout.addView(shadowYLabel);
        shadowXLabel = new TextView(this);
        shadowXLabel.setText("ShadowX");
        shadowXLabel.setY((int) (screenHeight * 0.67d));
        shadowXLabel.setX((int) (screenWidth * 0.04d));
        rootLayout.addView(shadowXLabel);
        SeekBar seekBar2 = new SeekBar(this);
        seekBar2.setMax(200);
        // The initial progress is set before the listener is attached, so it triggers no callback;
        // the same holds for the other three bars.
        seekBar2.setProgress(70);
        rootLayout.addView(seekBar2);
        ViewGroup.LayoutParams layoutParams7 = new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(layoutParams7);
        seekBar2.setY((int) (screenHeight * 0.75d));
        seekBar2.setX((int) (screenWidth * 0.5d));
        seekBar2.setLayoutParams(layoutParams3);
        seekBar2.setOnSeekBarChangeListener(new TextSizeSeekListener());
        SeekBar seekBar3 = new SeekBar(this);
        // Shadow radius bar in the left column; with no x set, it sits at the left edge.
        seekBar3.setMax(20);
        seekBar3.setProgress(3);
        rootLayout.addView(seekBar3);
        ViewGroup.LayoutParams layoutParams8 = new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams8);
        seekBar3.setY((int) (screenHeight * 0.75d));
        seekBar3.setLayoutParams(layoutParams2);
        seekBar3.setOnSeekBarChangeListener(new BlurRadiusSeekListener());
        SeekBar seekBar4 = new SeekBar(this);
        // Shadow X offset bar in the left column; shadow Y is the matching bar at half width.
        seekBar4.setMax(30);
        seekBar4.setProgress(17);
        rootLayout.addView(seekBar4);
        ViewGroup.LayoutParams layoutParams9 = new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutParams9);
        seekBar4.setY((int) (screenHeight * 0.68d));
        seekBar4.setLayoutParams(layoutParams);
        seekBar4.setOnSeekBarChangeListener(new ShadowXSeekListener());
        SeekBar seekBar5 = new SeekBar(this);
        seekBar5.setMax(30);
        seekBar5.setProgress(17);
        rootLayout.addView(seekBar5);
        ViewGroup.LayoutParams layoutParams10 = new ViewGroup.LayoutParams((screenWidth * 48) / 100, screenHeight / 20);
        RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(layoutParams10);
        seekBar5.setX((int) (screenWidth * 0.5d));
        seekBar5.setY((int) (screenHeight * 0.68d));
        seekBar5.setLayoutParams(layoutParams14);
        seekBar5.setOnSeekBarChangeListener(new ShadowYSeekListener());
        mainText = new TextView(this);
        mainText.setText("Your name");
        mainText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // 70 matches the size bar's starting progress, and font_ori_0.ttf matches position 0 in
        // the font strip.
        mainText.setTextSize(70.0f);
        mainText.setTextColor(Color.BLACK);
        mainText.setGravity(Gravity.CENTER);
        mainText.setOnClickListener(new IgnoreTextClickListener());
        mainText.setTypeface(Typeface.createFromAsset(getAssets(), "CRAZY_fonts/font_ori_0.ttf"));
        // A radius of 0 leaves the text without a visible shadow at first.
        mainText.setShadowLayer(0.0f, 5.0f, 5.0f, Color.BLACK);
        // mainText fills canvasFrame's screen-wide, three-quarter-high area, so gravity positions
        // the text within that whole box.
        ActionBar.LayoutParams layoutParams11 = new ActionBar.LayoutParams(screenWidth, (screenWidth * 3) / 4);
        mainText.setLayoutParams(layoutParams11);
        mainText.setGravity(Gravity.CENTER);
        // Added before any sticker, so later stickers draw above it.
        canvasFrame.addView(mainText);
        galleryButton = new Button(this);
        // Top-row buttons are screenHeight/12 high and height*400/237 wide, each centered in one
        // quarter of the screen width. Example: a 1080x1920 screen gives a height of 160, a width
        // of 64000/237 = 270 and a quarter of 270, so the centering offset is 0 and the four
        // buttons touch.
        ActionBar.LayoutParams layoutParams12 = new ActionBar.LayoutParams(((screenHeight / 12) * 400) / 237, screenHeight / 12);
        galleryButton.setX(((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2);
        galleryButton.setY(0.0f);
        galleryButton.setLayoutParams(layoutParams12);
        galleryButton.setBackgroundResource(R.drawable.crazy_button_brush);
        galleryButton.setOnClickListener(new GalleryPickClickListener());
        cameraButton = new Button(this);
        cameraButton.setX((screenWidth / 4) + (((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2));
        cameraButton.setY(0.0f);
        cameraButton.setLayoutParams(layoutParams12);
        cameraButton.setBackgroundResource(R.drawable.crazy_button_brush);
        cameraButton.setOnClickListener(new CameraCaptureClickListener());
        placeholderButton = new Button(this);
        placeholderButton.setX((screenWidth / 2) + (((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2));
        placeholderButton.setY(0.0f);
        placeholderButton.setLayoutParams(layoutParams12);
        placeholderButton.setBackgroundResource(R.drawable.crazy_button_brush);
        placeholderButton.setOnClickListener(new NoOpClickListener());
        saveButton = new Button(this);
        saveButton.setX(((screenWidth * 3) / 4) + (((screenWidth / 4) - (((screenHeight / 12) * 400) / 237)) / 2));
        saveButton.setY(0.0f);
        saveButton.setLayoutParams(layoutParams12);
        saveButton.setBackgroundResource(R.drawable.crazy_button_brush);
        // Takes both selections out of edit mode before canvasFrame is drawn into the bitmap, then
        // saves and shares.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CRAZY_EditTextActivity.selectedSticker != null) {
                    CRAZY_EditTextActivity.selectedSticker.setInEdit(false);
                }
                if (CRAZY_EditTextActivity.lastSelectedText != null) {
                    CRAZY_EditTextActivity.lastSelectedText.setInEdit(false);
                }
                new ImageSaveTask(CRAZY_EditTextActivity.captureViewBitmap(canvasFrame), true).execute();
            }
        });
        shadowButton = new Button(this);
        // Bottom-row buttons are screenHeight/13 high and height*400/218 wide, placed
        // screenHeight/12 above the bottom and centered in quarters: color, shadow, gravity and
        // done, from left to right.
        ActionBar.LayoutParams layoutParams13 = new ActionBar.LayoutParams(((screenHeight / 13) * 400) / 218, screenHeight / 13);
        shadowButton.setX((screenWidth * 1) / 4 + ((screenWidth * 1) / 4 - ((screenHeight / 13) * 400) / 218) / 2);
        shadowButton.setY(screenHeight - (screenHeight / 12));

        shadowButton.setLayoutParams(layoutParams13);
        shadowButton.setBackgroundResource(R.drawable.crazy_btn_shadow_xml);
        shadowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CRAZY_EditTextActivity.this.showShadowColorPicker(true);
            }
        });
        gravityButton = new Button(this);
        gravityButton.setX((screenWidth * 2) / 4 + ((screenWidth * 1) / 4 - ((screenHeight / 13) * 400) / 218) / 2);
        gravityButton.setY(screenHeight - (screenHeight / 12));
        gravityButton.setLayoutParams(layoutParams13);
        gravityButton.setBackgroundResource(R.drawable.crazy_btn_gravity_xml);
        gravityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each dialog button sets the whole gravity of mainText. TextView adds Gravity.TOP
                // when no vertical bits are given, so RIGHT and LEFT also move the text to the top
                // of its box, while CENTER centers it both ways.
                AlertDialog gravityDialogue = new AlertDialog.Builder(CRAZY_EditTextActivity.this).create();
                gravityDialogue.setTitle("Text gravity");
                class RightGravityClickListener implements DialogInterface.OnClickListener {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainText.setGravity(Gravity.RIGHT);
                    }
                }
                gravityDialogue.setButton(DialogInterface.BUTTON_POSITIVE, "RIGHT", new RightGravityClickListener());

                class CenterGravityClickListener implements DialogInterface.OnClickListener {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainText.setGravity(Gravity.CENTER);
                    }
                }
                gravityDialogue.setButton(DialogInterface.BUTTON_NEGATIVE, "CENTER", new CenterGravityClickListener());
                class LeftGravityClickListener implements DialogInterface.OnClickListener {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainText.setGravity(Gravity.LEFT);

                    }
                }
                gravityDialogue.setButton(DialogInterface.BUTTON_NEUTRAL, "LEFT", new LeftGravityClickListener());
                gravityDialogue.show();
            }

        });
        doneButton = new Button(this);
        doneButton.setX((screenWidth * 3) / 4 + ((screenWidth * 1) / 4 - ((screenHeight / 13) * 400) / 218) / 2);
        doneButton.setY(screenHeight - (screenHeight / 12));
        doneButton.setLayoutParams(layoutParams13);
        doneButton.setBackgroundResource(R.drawable.crazy_btn_dont_green_xml);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bitmap captureViewBitmap = CRAZY_EditTextActivity.captureViewBitmap(canvasFrame);
                // Saves without sharing, so the activity finishes once the file is written.
                new ImageSaveTask(captureViewBitmap, false).execute();
                // The flag is written right after the task starts, before the save finishes, and
                // apply commits it asynchronously.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(CRAZY_EditTextActivity.this).edit();
                edit.putBoolean("com.thepark.collage.bubble_id_text_new.true", true);
                edit.apply();
            }

        });

        CRAZY_HorizontalListView horizontalListview = findViewById(R.id.listview);

        // Changes the typeface of the main text when a font is clicked.
        horizontalListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Typeface t;
                // The listed positions use .ttf files and every other position an .otf file, both
                // named font_ori_<position>; any change here must match the files in CRAZY_fonts.
                if (position == 0
                        || position == 1
                        || position == 3
                        || position == 4
                        || position == 5
                        || position == 7
                        || position == 8
                        || position == 9
                        || position == 11
                        || position == 12
                        || position == 15
                        || position == 18
                        || position == 31
                        || position == 33) {
                    t = Typeface.createFromAsset(getAssets(), "CRAZY_fonts/font_ori_" + position + ".ttf");
                } else {
                    t = Typeface.createFromAsset(getAssets(), "CRAZY_fonts/font_ori_" + position + ".otf");
                }
                mainText.setTypeface(t);
            }
        });


        DisplayMetrics dm = getResources().getDisplayMetrics();
        // hpi is the screen height in density-independent pixels, so screenHeight/hpi is the
        // density, and multiplying by 60 gives 60dp in pixels.
        float hpi = dm.heightPixels / dm.density;
        int widthPixels = dm.widthPixels;

        // Replace the default adapter with our custom one.
        horizontalListview.setAdapter(fontAdapter);
        horizontalListview.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Puts the strip 60dp above the bottom button row: on a 1920-pixel screen at density 3, y
        // = 1920 - 160 - 180 = 1580.
        horizontalListview.setY((float) (screenHeight - (screenHeight / 12)
                - ((screenHeight / hpi) * 60.0f)));

        inputPanel = new LinearLayout(this);
        ActionBar.LayoutParams rl2 = new ActionBar.LayoutParams((int) (screenWidth * 0.95d), screenHeight / 5);
        // Centers a panel 95 percent wide: a width of 1080 gives x = 54/2 = 27. Its y of three
        // quarters of the width puts it directly under canvasFrame.
        inputPanel.setX((int) (screenWidth - screenWidth * 0.95d) / 2);
        inputPanel.setY((screenWidth * 3) / 4);
        inputPanel.setLayoutParams(rl2);
        inputPanel.setBackgroundResource(R.drawable.crazy_xml_shape);
        final EditText inputField = new EditText(this);
        inputField.setLayoutParams(rl2);
        inputField.setHint("Enter your text here");
        class InputTextWatcher implements TextWatcher {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole input on every change, so clearing the field also clears
                // mainText, and the first edit replaces the starting "Your name" text.
                mainText.setText(inputField.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        }
        inputField.addTextChangedListener(new InputTextWatcher());
        inputPanel.addView(inputField);

        colorButton = new Button(this);
        colorButton.setX((screenWidth * 0) / 4 + ((screenWidth * 1) / 4 - ((screenHeight / 13) * 400) / 218) / 2);
        colorButton.setY(screenHeight - (screenHeight / 12));
        colorButton.setLayoutParams(layoutParams13);
        colorButton.setBackgroundResource(R.drawable.crazy_btn_color_xml);
        colorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CRAZY_EditTextActivity.this.showTextColorPicker(false);
            }
        });
        rootLayout.addView(shadowButton);
        rootLayout.addView(gravityButton);
        rootLayout.addView(colorButton);
        rootLayout.addView(doneButton);
        rootLayout.addView(backgroundImage);
        rootLayout.addView(inputPanel);
        // Removing canvasFrame and adding it again makes it the last child, so it draws above
        // backgroundImage, which was added just before and would otherwise cover the text.
        rootLayout.removeView(canvasFrame);
        rootLayout.addView(canvasFrame);
        // Created at the end of onCreate; in this class addSticker is called from
        // onActivityResult, which the framework calls on an already created activity.
        stickerList = new ArrayList<>();
        stickerManager = new TextInputDialog(this);
        stickerManager.setCompleteCallback(new TextInputDialog.CompleteCallback() {
            @Override
            public void onComplete(View view, String text) {
                ((TextStickerView) view).setText(text);
            }
        });
        frameImage.setBackgroundColor(Color.rgb(100, 100, 50));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime for a collection; it does not force one.
        System.gc();
    }

}
