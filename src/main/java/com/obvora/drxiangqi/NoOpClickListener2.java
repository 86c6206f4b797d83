/*
 * Dialog click listener whose onClick is empty, so the button triggers nothing beyond the dialog's
 * own default handling.
 */
package com.obvora.drxiangqi;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener
{
	final GameActivity activity;
	NoOpClickListener2(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
