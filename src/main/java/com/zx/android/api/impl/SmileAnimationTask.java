/*
 * One tick of the loading-text blink on the face capture screen. Each run counts down, toggles the
 * loading text and asks the activity to schedule the next tick; at zero it hides the text and
 * shows the smile icon.
 */
package com.zx.android.api.impl;

import android.view.View;
import android.widget.ImageView;

class SmileAnimationTask implements Runnable {
    
    final TakePhoto_FACE_Activity activity;
    private final int remainingTicks;
    private final int twinkleInterval;
    
    SmileAnimationTask(TakePhoto_FACE_Activity activity, int remainingTicks, int twinkleInterval) {
        this.activity = activity;
        this.remainingTicks = remainingTicks;
        this.twinkleInterval = twinkleInterval;
    }
    
    @Override
    public void run() {
        // Stops the countdown once the activity is closing, so no view is touched after that.
        if (activity.that.isFinishing()) {
            return;
        }
        // The first run counts from remainingTicks; later runs count from the number stored as the
        // view's tag, which takes precedence. With 3, the first run gives 2 (visible), the next 1
        // (invisible) and the next 0 (icon shown).
        int ticks = remainingTicks - 1;
        Object tag = activity.tvLoading.getTag();
        if (tag != null) {
            ticks = ((Integer) tag).intValue() - 1;
        }
        if (ticks == 0) {
            activity.tvLoading.setVisibility(View.GONE);
            ImageView icon = (ImageView) activity.findViewById(R.id.ivSmile);
            // Target type "FS" shows the down image; any other value, null included, shows the up
            // image.
            icon.setImageResource("FS".equals(activity.face_target_type) ?
                    R.drawable.pic_smile_down : R.drawable.pic_smile_up);
            icon.setVisibility(View.VISIBLE);
        } else {
            activity.tvLoading.setTag(Integer.valueOf(ticks));
            activity.tvLoading.setVisibility(ticks % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
            activity.twinkleShowLoadingText(ticks, twinkleInterval);
        }
    }
}
