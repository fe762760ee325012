/*
 * Lets the user pick a gallery photo, decodes it into the static selectedImage and then opens the
 * cut screen, which reads that field; the decode comes before startActivity, so the field is set
 * by the time the cut screen starts.
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melsaro.metal.CrazyEchoMirror.R;

import java.io.InputStream;

import unnamed.BaseActivity;

/**
 * The start: one button picks a photo from the gallery, and the cut screen opens with it.
 */
public class CRAZY_HomeActivity extends BaseActivity {
    /**
     * The picked photo, read by the cut screen.
     */
    public static Bitmap selectedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crazy_activity_home);
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a null result intent are ignored, and the home
        // screen stays as it is.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                selectedImage = BitmapFactory.decodeStream(in);
                startActivity(new Intent(this, CRAZY_ImageCutActivity.class));
            } catch (Exception e) {
                // If opening or decoding throws, the failure is only logged and the cut screen is
                // not started.
                Log.e("Home", "Can't open the photo", e);
            }
        }
    }
}
