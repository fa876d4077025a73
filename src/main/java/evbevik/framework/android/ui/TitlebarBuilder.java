/*
 * Configures a title bar view made of left, center and right sections by collecting settings
 * through chained setters and applying them all in build. Setters only store fields, and nothing
 * touches the views until build runs. Each click handler installed there reads its listener field
 * when clicked, so a listener set after build still takes effect. The hide methods act on the
 * views immediately and can be used after build.
 */
package evbevik.framework.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zx.android.api.impl.R;

/**
 * TitlebarBuilder提供一个建造者模式的TitleBar设置工具
 */
public class TitlebarBuilder {
	private Activity activity;

	/**
	 * Flags read by build; all start false, so a right operator never enabled is set invisible and
	 * the center icon is left as the layout has it.
	 */
	private boolean useBackAction, useRightOperator, useRightOperator2, useRightOperator3;
	private boolean useCenterAction;

	/**
	 * Left icon id; when it is 0 and the back action is off, build hides the left icon.
	 */
	private int leftResource;
	private String leftText;

	/**
	 * Drawable ids that build applies only when above zero, so the default 0 keeps whatever the
	 * layout already shows.
	 */
	private int rightOperatorResource, rightOperator2Resource, rightOperator3Resource;
	private int centerResource;
	private String centerText;

	private OnClickListener onLeftClickListener, onCenterClickListener, onRightClickListener, onRight2ClickListener,
			onRight3ClickListener;
	private View layout_titleBar;

	/**
	 * Looks up R.id.title_bar in the activity, so the content view holding it must already be set;
	 * otherwise the bar is null and build throws.
	 */
	public TitlebarBuilder(Activity activity) {
		this(activity, activity.findViewById(R.id.title_bar));
	}

	public TitlebarBuilder(Activity activity, View tittleBar) {
		this.activity = activity;
		layout_titleBar = tittleBar;
	}

	public TitlebarBuilder setUseBackAction(boolean isShowBackBtn) {
		this.useBackAction = isShowBackBtn;
		return this;
	}

	/**
	 * set left icon resource, used when the back action is off
	 */
	public TitlebarBuilder setLeftResource(int resource) {
		this.leftResource = resource;
		return this;
	}

	public TitlebarBuilder setLeftText(String title) {
		this.leftText = title;
		return this;
	}

	public TitlebarBuilder setUseRightOperator(boolean isShowRightBtn) {
		this.useRightOperator = isShowRightBtn;
		return this;
	}

	/**
	 * Acts on the view right away without null checks, so the bar must contain layout_right and
	 * bar_operator; INVISIBLE keeps the space the operator occupied.
	 */
	public void hideRightOperator() {
		layout_titleBar.findViewById(R.id.layout_right).findViewById(R.id.bar_operator).setVisibility(View.INVISIBLE);
	}

	public void hideRightOperator2() {
		layout_titleBar.findViewById(R.id.layout_right).findViewById(R.id.bar_operator2)
				.setVisibility(View.INVISIBLE);
	}

	public void hideRightOperator3() {
		layout_titleBar.findViewById(R.id.layout_right).findViewById(R.id.bar_operator3)
				.setVisibility(View.INVISIBLE);
	}

	public TitlebarBuilder setUseRightOperator2(boolean isShowRightBtn) {
		this.useRightOperator2 = isShowRightBtn;
		return this;
	}

	public TitlebarBuilder setUseRightOperator3(boolean isShowRightBtn) {
		this.useRightOperator3 = isShowRightBtn;
		return this;
	}

	public TitlebarBuilder setRightOperatorResource(int drawableResource) {
		rightOperatorResource = drawableResource;
		return this;
	}

	public TitlebarBuilder setRightOperator2Resource(int drawableResource) {
		rightOperator2Resource = drawableResource;
		return this;
	}

	public TitlebarBuilder setRightOperator3Resource(int drawableResource) {
		rightOperator3Resource = drawableResource;
		return this;
	}

	public TitlebarBuilder setCenterResource(int drawableResource) {
		centerResource = drawableResource;
		return this;
	}

	public TitlebarBuilder setCenterText(String title) {
		this.centerText = title;
		return this;
	}

	public TitlebarBuilder setUseCenterAction(boolean isShowCenterBtn) {
		this.useCenterAction = isShowCenterBtn;
		return this;
	}

	public TitlebarBuilder setOnLeftClickListener(OnClickListener mOnLeftClickListener) {
		this.onLeftClickListener = mOnLeftClickListener;
		return this;
	}

	public TitlebarBuilder setOnCenterClickListener(OnClickListener mOnCenterClickListener) {
		this.onCenterClickListener = mOnCenterClickListener;
		return this;
	}

	public TitlebarBuilder setOnRightOperatorClickListener(OnClickListener mOnRightClickListener) {
		this.onRightClickListener = mOnRightClickListener;
		return this;
	}

	public TitlebarBuilder setOnRightOperator2ClickListener(OnClickListener mOnRightClickListener) {
		this.onRight2ClickListener = mOnRightClickListener;
		return this;
	}

	public TitlebarBuilder setOnRightOperator3ClickListener(OnClickListener mOnRightClickListener) {
		this.onRight3ClickListener = mOnRightClickListener;
		return this;
	}

	/**
	 * 请确保不需要修改的属性均已设置（也可以设置后再完事后通过findViewById修改）<br>
	 *  null:入参null表示不需要修改该属性
	 */
	@SuppressLint("ResourceAsColor")
	public void build() {
		// layout_left is used without a null check, so the title bar must contain it; the whole
		// left section, icon and click handling included, is configured only when leftText is set.
		final View layout_left = layout_titleBar.findViewById(R.id.layout_left);
		if (leftText != null) {
			((TextView) layout_left.findViewById(R.id.tv)).setText(leftText);
			layout_left.findViewById(R.id.tv).setVisibility(View.VISIBLE);

			// The back action wins over leftResource: its icon and click handler are used and any
			// custom icon id is ignored.
			if (useBackAction) {
				layout_left.findViewById(R.id.iv).setBackgroundResource(R.drawable.bg_std_icon_back);
				layout_left.findViewById(R.id.iv).setVisibility(View.VISIBLE);
				// With no left listener set, a click finishes the activity.
				layout_left.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onLeftClickListener != null) {
							onLeftClickListener.onClick(v);
						} else if (activity != null) {
							activity.finish();
						}
					}
				});
			} else if (leftResource > 0) {
				layout_left.findViewById(R.id.iv).setBackgroundResource(leftResource);
				layout_left.findViewById(R.id.iv).setVisibility(View.VISIBLE);
			} else {
				// No back action and no icon id: the icon is hidden but still takes its space, and
				// no click handler is set on the left section.
				layout_left.findViewById(R.id.iv).setVisibility(View.INVISIBLE);
			}
		}

		final View layout_center = layout_titleBar.findViewById(R.id.layout_center);
		// As on the left, the center is configured only when centerText is set; its click handler
		// is installed even with no center listener and then does nothing.
		if (centerText != null) {
			final TextView tv = (TextView) layout_center.findViewById(R.id.tv);
			tv.setVisibility(View.VISIBLE);
			tv.setText(centerText);
			layout_center.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCenterClickListener != null) {
						onCenterClickListener.onClick(v);
					}
				}
			});

			// The icon is shown only with the center action on; without a resource id it shows
			// whatever image the layout already has.
			if (useCenterAction) {
				ImageView iv = (ImageView) layout_center.findViewById(R.id.iv);
				if (centerResource > 0) {
					iv.setImageResource(centerResource);
				}
				iv.setVisibility(View.VISIBLE);
			}
		}

		final View layout_right = layout_titleBar.findViewById(R.id.layout_right);
		// Unlike the left and center sections, the right section and each operator view are
		// null-checked, so a bar lacking them is skipped without error.
		if (layout_right != null) {
			// Each of the three operators follows the same steps: when enabled it is made visible
			// and clickable and given its icon and handler, and when disabled it is made
			// invisible.
			View iv = layout_right.findViewById(R.id.bar_operator);// operator 0
			if (useRightOperator) {
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);
					iv.setClickable(true);
					if (rightOperatorResource > 0) {
						iv.setBackgroundResource(rightOperatorResource);
					}
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onRightClickListener != null) {
								onRightClickListener.onClick(v);
							}
						}
					});
				}
			} else {
				if (iv != null) {
					iv.setVisibility(View.INVISIBLE);
				}
			}

			iv = layout_right.findViewById(R.id.bar_operator2);// operator 1
			if (useRightOperator2) {
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);
					iv.setClickable(true);
					if (rightOperator2Resource > 0) {
						iv.setBackgroundResource(rightOperator2Resource);
					}
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onRight2ClickListener != null) {
								onRight2ClickListener.onClick(v);
							}
						}
					});
				}
			} else {
				if (iv != null) {
					iv.setVisibility(View.INVISIBLE);
				}
			}

			iv = layout_right.findViewById(R.id.bar_operator3);// operator 2
			if (useRightOperator3) {
				if (iv != null) {
					iv.setVisibility(View.VISIBLE);
					iv.setClickable(true);
					if (rightOperator3Resource > 0) {
						iv.setBackgroundResource(rightOperator3Resource);
					}
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onRight3ClickListener != null) {
								onRight3ClickListener.onClick(v);
							}
						}
					});
				}
			} else {
				if (iv != null) {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
