/*
 * Shows its image through an oval mask as wide and tall as the view, then strokes a ring over it.
 * The ring paint's colour is the only drawing state that checked changes, and setChecked repaints
 * by invalidating the view.
 */
package evbevik.framework.android.ui.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A MaskedImageView cut to a circle, with a ring that shows whether it is checked: grey while
 * unchecked, green once checked.
 */
public class CircleImageView extends MaskedImageView {
    private static final int COLOR_UNCHECKED = Color.LTGRAY;
    private static final int COLOR_CHECKED = Color.rgb(0x2E, 0xA0, 0x43);

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CircleImageView(Context context) {
        super(context);
        initRing();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRing();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRing();
    }

    private void initRing() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6f);
        ringPaint.setColor(COLOR_UNCHECKED);
    }

    @Override
    public Bitmap createMask() {
        // The mask is made at the view's current size, so the view must already be laid out:
        // Bitmap.createBitmap rejects a width or height of zero.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        new Canvas(mask).drawOval(0, 0, getWidth(), getHeight(), paint);
        return mask;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        ringPaint.setColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The masked image is drawn first so the ring lands on top of it.
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half the width keeps the whole ring
        // inside the view. With the 6-pixel stroke on a 100-pixel view, the oval runs from 3 to
        // 97.
        float inset = ringPaint.getStrokeWidth() / 2;
        canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, ringPaint);
    }
}
