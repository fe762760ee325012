/*
 * Stand-in for the colour picker library the text screen uses, which comes as an AAR that no
 * registry here serves. A working picker on the framework's AlertDialog: sliders for hue,
 * saturation and value, and alpha when asked; OK hands the colour on, Cancel changes nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog {
    private final float[] hsv = new float[3];
    private final View preview;
    private int alpha;
    private int color;

    public ColorPickerDialog(Context context, int color, boolean supportsAlpha, final OnColorPickedListener listener) {
        super(context);
        this.color = color;
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density));
        addSlider(layout, "Hue", 360, Math.round(hsv[0]), 0);
        addSlider(layout, "Saturation", 100, Math.round(hsv[1] * 100), 1);
        addSlider(layout, "Value", 100, Math.round(hsv[2] * 100), 2);
        if (supportsAlpha) {
            addSlider(layout, "Alpha", 255, alpha, 3);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorPicked(ColorPickerDialog.this, ColorPickerDialog.this.color);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
    }

    /**
     * Adds a labelled slider for one channel: 0 hue (degrees), 1 saturation and 2 value (percent),
     * 3 alpha (0 to 255). The colour is recomputed only when a slider moves, so OK on an untouched
     * picker hands back the colour it was given.
     */
    private void addSlider(LinearLayout layout, String label, int max, int progress, final int channel) {
        TextView name = new TextView(getContext());
        name.setText(label);
        layout.addView(name);
        SeekBar slider = new SeekBar(getContext());
        slider.setMax(max);
        slider.setProgress(progress);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (channel == 3) {
                    alpha = value;
                } else {
                    hsv[channel] = channel == 0 ? value : value / 100f;
                }
                color = Color.HSVToColor(alpha, hsv);
                preview.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(slider);
    }

    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }
}
