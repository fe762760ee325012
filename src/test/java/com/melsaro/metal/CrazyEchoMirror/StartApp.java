/*
 * Starts the home screen with a MAIN intent through Screens.start, draws its whole window into a
 * bitmap of the window's size, and writes it as a PNG under target, printing the file's full path.
 */
package com.melsaro.metal.CrazyEchoMirror;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the home screen under Robolectric and writes a picture of its window to
 * target/home-screen.png. Run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CRAZY_HomeActivity home = Screens.start(CRAZY_HomeActivity.class, new Intent(Intent.ACTION_MAIN));
        View window = home.getWindow().getDecorView();
        // The window's size is nonzero only because setup laid it out; createBitmap throws on a
        // zero width or height.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory. Opening the stream throws
        // FileNotFoundException if target does not exist.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is in " + file.getAbsolutePath());
    }
}
