/*
 * Resizes a view into a square whose side is a fraction of the screen width or height.
 */
package evbevik.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import evbevik.framework.android.display.DisplayUtils;

public class LayoutUtils {
	
	/**
	 * 根据屏幕分辨率宽度或高度，按比例调整 View 长宽
	 * @param byScreenWidth 是否按屏幕分辨率宽度计算，否则按高度计算
	 */
	public static final void adjustViewWH(Context appContext, View view, float scale, boolean byScreenWidth) {
		ViewGroup.LayoutParams vlp = view.getLayoutParams();
		int screenWH = byScreenWidth ? DisplayUtils.getScreenWidth(appContext) : DisplayUtils.getScreenHeight(appContext);
		// For example, a width of 1080 and a scale of 0.5 give 540 for both sides; the cast
		// truncates any fraction.
		vlp.width = (int) (screenWH*scale);
		vlp.height = (int) (screenWH*scale);
		view.setLayoutParams(vlp);
	}
	
}
