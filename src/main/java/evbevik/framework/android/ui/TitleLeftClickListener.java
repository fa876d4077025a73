/*
 * Forwards a left-area click to the owner's leftClickListener; when that is null, it finishes the
 * owner's activity instead, if there is one.
 */
package evbevik.framework.android.ui;

import android.view.View;

class TitleLeftClickListener implements View.OnClickListener {

 	final TitleBar owner;

	TitleLeftClickListener(TitleBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.leftClickListener != null)
		{
			owner.leftClickListener.onClick(v);
		}
		else
		{
			if (owner.activity != null)
			{
				owner.activity.finish();
			}
		}
	}
}
