/*
 * Forwards a click on the third right operator to the owner's right3ClickListener, read at click
 * time; null does nothing.
 */
package evbevik.framework.android.ui;

import android.view.View;

class TitleRight3ClickListener implements View.OnClickListener {
	
	final TitleBar owner;
	
	TitleRight3ClickListener(TitleBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.right3ClickListener != null)
		{
			owner.right3ClickListener.onClick(v);
		}
	}
}
