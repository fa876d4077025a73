/*
 * Forwards a click on the first right operator to the owner's rightClickListener, read per click;
 * null does nothing.
 */
package evbevik.framework.android.ui;

import android.view.View;

class TitleRightClickListener implements View.OnClickListener {
	
 	final TitleBar owner;

	TitleRightClickListener(TitleBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		if (owner.rightClickListener != null)
		{
			owner.rightClickListener.onClick(v);
		}
	}
}
