/*
 * Configures and draws a title bar view that has left, center and right areas. Setters only store
 * values and return this bar so calls can be chained; no view changes until render reads the
 * fields and updates the child views. Click handling goes through small listener objects that hold
 * this bar and read its listener fields on each click, so a listener changed after render still
 * takes effect wherever render attached a handler.
 */
package evbevik.framework.android.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zx.android.api.impl.R;

public class TitleBar {
	/**
	 * Package-private so the left-area handler can finish this activity when leftClickListener is
	 * null.
	 */
	Activity activity;

	private String leftText;

	private String centerText;

	private int centerIconRes;

	private boolean showCenterIcon;

	private boolean showBack;
	
	private int leftIconRes;

	private int rightOperatorBg;

	private int rightOperator2Bg;
	
	private int rightOperator3Bg;

	private boolean showRightOperator;

	private boolean showRightOperator2;
	
	private boolean showRightOperator3;

	/**
	 * render looks up layout_left and layout_center here without null checks, so both must exist
	 * whenever leftText or centerText is set.
	 */
	private View titleBar;

	View.OnClickListener leftClickListener;

	View.OnClickListener centerClickListener;

	View.OnClickListener rightClickListener;
	
	View.OnClickListener right2ClickListener;
	
	View.OnClickListener right3ClickListener;

	public TitleBar(Activity activity, View titleBar)
	{
		this.activity = activity;
		this.titleBar = titleBar;
	}

	public TitleBar(Activity activity)
	{
		// findViewById searches the activity's current content, so the activity's layout must
		// already be set or the bar view is null.
		this(activity, activity.findViewById(R.id.title_bar));
	}

	public TitleBar setLeftClickListener(View.OnClickListener leftClickListener)
	{
		this.leftClickListener = leftClickListener;
		return this;
	}

	public TitleBar setLeftText(String leftText)
	{
		this.leftText = leftText;
		return this;
	}

	public TitleBar setShowBack(boolean showBack)
	{
		this.showBack = showBack;
		return this;
	}
	
	
	public void render()
	{
		View view = null;

		// With leftText null this block is skipped, and the left area keeps whatever state its
		// layout defines.
		view = titleBar.findViewById(R.id.layout_left);
		if (leftText != null)
		{
			((TextView) view.findViewById(R.id.tv)).setText(leftText);
			view.findViewById(R.id.tv).setVisibility(View.VISIBLE);
			// Back mode overrides leftIconRes and is the only case that attaches a click handler
			// to the left area.
			if (showBack)
			{
				view.findViewById(R.id.iv).setBackgroundResource(R.drawable.bg_std_icon_back);
				view.findViewById(R.id.iv).setVisibility(View.VISIBLE);
				view.setOnClickListener(new TitleLeftClickListener(this));
			}
			else
			{
				// Zero, the field default, means no icon; INVISIBLE hides the image but keeps its
				// space.
				if (leftIconRes > 0)
				{
					view.findViewById(R.id.iv).setBackgroundResource(leftIconRes);
					view.findViewById(R.id.iv).setVisibility(View.VISIBLE);
				}
				else
				{
					view.findViewById(R.id.iv).setVisibility(View.INVISIBLE);
				}
			}
		}

		view = titleBar.findViewById(R.id.layout_center);
		if (centerText != null)
		{
			TextView text = (TextView) view.findViewById(R.id.tv);
			text.setVisibility(View.VISIBLE);
			text.setText(centerText);
			view.setOnClickListener(new TitleCenterClickListener(this));

			// The center icon is handled only when centerText is set; with no centerIconRes, the
			// layout's own image is just made visible.
			if (showCenterIcon)
			{
				ImageView icon = (ImageView) view.findViewById(R.id.iv);
				if (centerIconRes > 0)
				{
					icon.setImageResource(centerIconRes);
				}
				icon.setVisibility(View.VISIBLE);
			}
		}

		// The right layout and each operator view are null-checked, so layouts without them are
		// accepted. Each operator is shown, made clickable and wired when its flag is true, and
		// hidden otherwise. A zero background keeps the layout's drawable.
		view = titleBar.findViewById(R.id.layout_right);
		if (view != null)
		{

			View right = view.findViewById(R.id.bar_operator);
			if (showRightOperator)
			{
				if (right != null)
				{
					right.setVisibility(View.VISIBLE);
					right.setClickable(true);

					if (rightOperatorBg > 0)
					{
						right.setBackgroundResource(rightOperatorBg);
					}

					right.setOnClickListener(new TitleRightClickListener(this));
				}
			}
			else
			{
				if (right != null)
				{
					right.setVisibility(View.INVISIBLE);
				}
			}

			View right2 = view.findViewById(R.id.bar_operator2);
			if (showRightOperator2)
			{
				if (right2 != null)
				{
					right2.setVisibility(View.VISIBLE);
					right2.setClickable(true);

					if (rightOperator2Bg > 0)
					{
						right2.setBackgroundResource(rightOperator2Bg);
					}

					right2.setOnClickListener(new TitleRight2ClickListener(this));
				}
			}
			else
			{
				if (right2 != null)
				{
					right2.setVisibility(View.INVISIBLE);
				}
			}

			
			View right3 = view.findViewById(R.id.bar_operator3);
			if (showRightOperator3)
			{
				if (right3 != null)
				{
					right3.setVisibility(View.VISIBLE);
					right3.setClickable(true);

					if (rightOperator3Bg > 0)
					{
						right3.setBackgroundResource(rightOperator3Bg);
					}

					right3.setOnClickListener(new TitleRight3ClickListener(this));
				}
			}
			else
			{
				if (right3 != null)
				{
					right3.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	public TitleBar setCenterText(String centerText)
	{
		this.centerText = centerText;
		return this;
	}
}
