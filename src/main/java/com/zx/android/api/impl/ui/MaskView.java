/*
 * Dims the view's area with a translucent fill while leaving a rectangular cutout clear and
 * outlined by a faint white stroke. setCutout stores the rectangle and calls postInvalidate, so it
 * can be called off the UI thread; onDraw then paints four bands around it. Until a cutout is set,
 * nothing is drawn, not even the image.
 */
package com.zx.android.api.impl.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import evbevik.framework.android.display.DisplayUtils;

import com.zx.android.api.impl.R;

public class MaskView extends ImageView {

    private Paint fillPaint, strokePaint;

    private Rect cutout = null;

    private Context context;

    /**
     * Taken from the screen size at construction rather than the view's laid-out size, so the
     * bands extend to the screen dimensions.
     */
    int viewWidth, viewHeight;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
        this.viewWidth = DisplayUtils.getScreenWidth(context);
        this.viewHeight = DisplayUtils.getScreenHeight(context);
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);
        strokePaint.setAlpha(30);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(context.getResources().getColor(R.color.color_trans_black));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setCutout(Rect cutout) {
        this.cutout = cutout;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cutout != null) {
            // Dim everything around the cutout, then outline it.
            canvas.drawRect(0, 0, viewWidth, cutout.top, fillPaint);
            // The ±1 offsets place the bands just outside the cutout edges; e.g. with top 100 and
            // bottom 300, the bottom band starts at 301 and the side bands span 100 to 301.
            canvas.drawRect(0, cutout.bottom + 1, viewWidth, viewHeight, fillPaint);
            canvas.drawRect(0, cutout.top, cutout.left - 1, cutout.bottom + 1, fillPaint);
            canvas.drawRect(cutout.right + 1, cutout.top, viewWidth, cutout.bottom + 1, fillPaint);

            canvas.drawRect(cutout, strokePaint);
            super.onDraw(canvas);
        }
    }

}
