/*
 * Places a view at an absolute pixel rectangle by setting its FrameLayout margins and size. Its
 * layout params must already be FrameLayout.LayoutParams or the cast throws.
 */
package evbevik.framework.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import evbevik.framework.android.display.DisplayUtils;

public class ViewLayoutUtils
{
    public static void setMargins(Context context, View view, int left, int top, int width, int height)
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        // The right and bottom margins fill the rest of the screen; for example, screen width
        // 1080, left 100 and width 300 give 680.
        lp.rightMargin = DisplayUtils.getScreenWidth(context) - left - width;
        lp.bottomMargin = DisplayUtils.getScreenHeight(context) - top - height;
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

}
