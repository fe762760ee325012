/*
 * All placement lives in one Matrix from bitmap to view coordinates: drawing, the frame and handle
 * positions, and hit tests all map through it, and gestures only post translations, scales and
 * rotations onto it. A down picks the gesture mode from where it lands, moves update the matrix
 * relative to the previous event's point, and any other action ends the mode. The
 * OperationListener receives delete, bring-to-front and edit requests and decides what they do.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture sticker laid over the whole layout. A drag on its bitmap moves it, the handle on the
 * bottom-right corner scales and rotates it about its centre, and the handle on the top-left
 * corner deletes it. In edit mode a frame and the two handles show; out of it only the bitmap.
 * Touches outside the bitmap are left to the views below.
 */
public class StickerView extends View {
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_SCALE = 2;

    /**
     * Reset by setBitmap, and after that only ever composed onto.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Whether the centring translation has been applied for the current bitmap.
     */
    private boolean placed;
    private OperationListener operationListener;
    private int mode = MODE_NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        paint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix.reset();
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap's corners on the view, clockwise from the top left, as x, y pairs.
     */
    private float[] corners() {
        // Corner order is top-left, top-right, bottom-right, bottom-left, so c[0..1] is the delete
        // handle and c[4..5] the scale handle.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean onBitmap(float x, float y) {
        // The touch is mapped back into bitmap space, so the test holds for any rotation or scale.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        return Math.hypot(x - handleX, y - handleY) <= handleRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new sticker starts in the middle of the layout.
        if (!placed && bitmap != null) {
            // E.g. a 200x100 bitmap in a 1080x1920 view moves to (440, 910).
            matrix.postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            // Pairs each corner with the next, wrapping from the last back to the first to close
            // the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle takes priority over the scale handle and the bitmap, and it
                // consumes the down without starting a gesture.
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && onHandle(x, y, c[4], c[5])) {
                    mode = MODE_SCALE;
                } else if (onBitmap(x, y)) {
                    mode = MODE_DRAG;
                    if (operationListener != null) {
                        operationListener.onBringToFront(this);
                        if (!inEdit) {
                            operationListener.onEdit(this);
                        }
                    }
                } else {
                    // Returning false on a down that misses the bitmap and handles means this view
                    // gets no more events of that gesture, so they go to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE) {
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    float cx = centre[0], cy = centre[1];
                    // Scale is the ratio of the finger's distances from the centre, and degrees
                    // the change in its angle; e.g. centre (100, 100), previous point (150, 100)
                    // and current (100, 200) give scale 2 and 90 degrees, clockwise on screen
                    // since y grows downward.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    // Both are applied about the current mapped centre, so the centre stays put.
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                }
                invalidate();
                break;
            default:
                mode = MODE_NONE;
                break;
        }
        // Recorded after every handled event, so each move's delta is against the last event.
        lastX = x;
        lastY = y;
        return true;
    }

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }
}
