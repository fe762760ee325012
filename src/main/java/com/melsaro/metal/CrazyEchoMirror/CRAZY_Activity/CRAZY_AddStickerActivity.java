package com.melsaro.metal.CrazyEchoMirror.CRAZY_Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melsaro.metal.CrazyEchoMirror.R;

import unnamed.BaseActivity;

/**
 * The sticker picker: a tap on a sticker hands it back to the mirror screen.
 */
public class CRAZY_AddStickerActivity extends BaseActivity {
    /**
     * The sticker picked last, a BitmapDrawable.
     */
    public static Drawable stickerDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crazy_activity_add_sticker);
    }

    public void pickSticker(View view) {
        stickerDrawable = ((ImageView) view).getDrawable();
        setResult(RESULT_OK);
        finish();
    }
}
