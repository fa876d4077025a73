/*
 * Static shortcuts that cast a view, or a child found by id, to TextView or ImageView and set its
 * text, image or background.
 */
package evbevik.framework.android.ui;

import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evbevik.jcommon.utils.JStrUtils;

public class ViewSetter {

    public static void setText(View view, String text) {
        ((TextView) view).setText(text);
    }

    /**
     * A blank string hides the view with GONE, so it takes no layout space; any other text is set
     * and the view is shown again. The view must be a TextView, otherwise the cast throws.
     */
    public static void setTextPro(View txtView, String text) {
        if (JStrUtils.isBlank(text)) {
            txtView.setVisibility(View.GONE);
        } else {
            ((TextView) txtView).setText(text);
            txtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The childRes overloads search the view's subtree by id; a missing child gives null and then
     * a NullPointerException.
     */
    public static void setText(View view, int childRes, Spanned text) {
        ((TextView) view.findViewById(childRes)).setText(text);
    }

    public static void setText(View view, int childRes, String text) {
        ((TextView) view.findViewById(childRes)).setText(text);
    }

    public static void setTextPro(View view, int childRes, String text) {
        View txtView = view.findViewById(childRes);
        setTextPro(txtView, text);
    }

    public static void setImage(View view, int childRes, int imageResourceId) {
        ((ImageView) view.findViewById(childRes)).setImageResource(imageResourceId);
    }

    public static void setImage(View view, int imageResourceId) {
        ((ImageView) view).setImageResource(imageResourceId);
    }

    public static void setBackground(View view, int childRes, int imageResourceId) {
        view.findViewById(childRes).setBackgroundResource(imageResourceId);
    }

}
