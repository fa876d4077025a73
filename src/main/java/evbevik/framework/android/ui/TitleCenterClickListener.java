/*
 * Forwards a click on the center area to the owning bar's centerClickListener, which is read at
 * click time; null ignores the click.
 */
package evbevik.framework.android.ui;

import android.view.View;

class TitleCenterClickListener implements View.OnClickListener {
	
	final TitleBar owner;

	TitleCenterClickListener(TitleBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.centerClickListener != null)
		{
			owner.centerClickListener.onClick(v);
		}
	}
}
