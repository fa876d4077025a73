/*
 * An ImageView base that draws its drawable through a subclass mask. The drawable is rendered into
 * an offscreen bitmap, the mask is composited onto it with DST_IN so each pixel keeps the
 * drawable's colour scaled by the mask's alpha, and the result is drawn inside a saved layer. The
 * composite is held weakly and rebuilt when collected or after invalidate, which also recycles the
 * mask so createMask runs on the next draw. In edit mode or with the mask disabled, plain
 * ImageView drawing is used.
 */
package evbevik.framework.android.ui.circleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class MaskedImageView extends ImageView {

    private static final String TAG = MaskedImageView.class.getSimpleName();

    protected Context context;

    /**
     * DST_IN keeps the destination, the drawable, only where the source, the mask, has alpha.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap maskBitmap;
    /**
     * A weak reference lets the composite be collected under memory pressure; onDraw then rebuilds
     * it.
     */
    private WeakReference cachedBitmap;
    private Paint paint;
    private boolean maskEnabled = true;

    public MaskedImageView(Context context) {
        super(context);
        init(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The mask is drawn unscaled at (0,0), so it should match the view's width and height.
     */
    public abstract Bitmap createMask();

    public void setMaskEnabled(boolean enabled) {
        maskEnabled = enabled;
    }

    public boolean isMaskEnabled() {
        return maskEnabled;
    }

    @Override
    public void invalidate() {
        cachedBitmap = null;
        if (maskBitmap != null)
            maskBitmap.recycle();

        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode() || !isMaskEnabled()) {
            super.onDraw(canvas);
            return;
        }

        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        try {
            Bitmap bitmap = (cachedBitmap != null) ? (Bitmap) cachedBitmap.get() : null;

            if (bitmap == null || bitmap.isRecycled()) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    // A view of zero width or height makes createBitmap throw, which the catch
                    // below logs.
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(c);

                    if (maskBitmap == null || maskBitmap.isRecycled()) {
                        maskBitmap = createMask();
                    }

                    // reset clears the previous xfermode and flags, and filtering is off so mask
                    // pixels are not smoothed.
                    paint.reset();
                    paint.setFilterBitmap(false);
                    paint.setXfermode(xfermode);
                    c.drawBitmap(maskBitmap, 0, 0, paint);
                    cachedBitmap = new WeakReference<>(bitmap);
                }
            }

            if (bitmap != null) {
                // The xfermode is cleared so the finished composite draws over the layer normally.
                paint.setXfermode(null);
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        } catch (Exception exception) {
            // On any failure, nothing is drawn for this frame; a collection is requested and the
            // error is logged with the view id.
            System.gc();
            Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s", getId(), exception
                    .toString()));
        } finally {
            // Restoring in finally keeps the saveLayer balanced even after an exception.
            canvas.restoreToCount(saveCount);
        }
    }
}
