package com.melsaro.metal.CrazyEchoMirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_MirrorMagicActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.AppData;

/**
 * Starts the screens as the app joins them, and plays a person's part.
 */
final class Screens {
    private Screens() {
    }

    /** Starts the screen that intent names, laid out and drawn. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Starts the screen that the activity started last, with the intent it started it with. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + started);
        }
        return start(screen, started);
    }

    /** Hands the result back to the request that the activity sent last. */
    static void answer(Activity from, int resultCode, Intent data) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
        idle(0);
    }

    /** Opens the mirror screen as the cut screen does, with this cut-out in AppData.selectedBitmap. */
    static CRAZY_MirrorMagicActivity mirror(Bitmap cutOut) {
        AppData.selectedBitmap = cutOut;
        return start(CRAZY_MirrorMagicActivity.class, new Intent());
    }

    /** A cut-out of the given size: red on its left half, transparent on its right. */
    static Bitmap cutOut(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
        return bitmap;
    }

    /** Runs what the main looper holds for the next millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Writes a PNG under external storage and returns its file Uri. */
    static Uri photo(Bitmap bitmap) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** One touch event at x, y. */
    static boolean touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger: down at the first point, moves through the rest, up at the last. */
    static boolean drag(View view, float... xy) {
        boolean handled = touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle(0);
        return handled;
    }
}
