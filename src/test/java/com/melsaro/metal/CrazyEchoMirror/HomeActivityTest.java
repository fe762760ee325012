package com.melsaro.metal.CrazyEchoMirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_HomeActivity;
import com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity.CRAZY_ImageCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    @Test
    public void pickedPhotoOpensTheCutScreen() throws Exception {
        CRAZY_HomeActivity home = Screens.start(CRAZY_HomeActivity.class, new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.pick_photo).performClick();
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // An empty ARGB_8888 bitmap is enough, since only its size is checked after decoding.
        Screens.answer(home, Activity.RESULT_OK, new Intent().setData(Screens.photo(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))));

        Screens.follow(home, CRAZY_ImageCutActivity.class);
        // Matching sizes show that the stored bitmap was decoded from the returned URI.
        assertEquals(40, CRAZY_HomeActivity.selectedImage.getWidth());
        assertEquals(30, CRAZY_HomeActivity.selectedImage.getHeight());
    }
}
