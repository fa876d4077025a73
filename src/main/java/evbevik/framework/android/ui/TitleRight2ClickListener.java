/*
 * Forwards a click on the second right operator to the owner's right2ClickListener, read at click
 * time; null does nothing.
 */
package evbevik.framework.android.ui;

import android.view.View;

class TitleRight2ClickListener implements View.OnClickListener {
	
	final TitleBar owner;
	
	TitleRight2ClickListener(TitleBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.right2ClickListener != null)
		{
			owner.right2ClickListener.onClick(v);
		}
	}
}
