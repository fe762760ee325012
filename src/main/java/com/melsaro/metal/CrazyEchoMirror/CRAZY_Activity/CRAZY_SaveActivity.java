/*
 * Decodes the file at AppData.savedImagePath and shows it in a full-screen ImageView built in
 * code, with no layout resource.
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import unnamed.AppData;
import unnamed.BaseActivity;

/**
 * Shows the picture the mirror screen saved last.
 */
public class CRAZY_SaveActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView picture = new ImageView(this);
        picture.setImageBitmap(BitmapFactory.decodeFile(AppData.savedImagePath));
        setContentView(picture);
    }
}
