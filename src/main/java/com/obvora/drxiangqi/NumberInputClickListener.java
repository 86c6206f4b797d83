/*
 * Reads a channel number from the dialog's text field. If it has three characters and parses to
 * 100..999, the listener resets the game's elapsed time, refreshes players and starts
 * auto-matching on that channel. Otherwise it shows a toast asking for a valid number.
 */
package com.obvora.drxiangqi;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class NumberInputClickListener implements DialogInterface.OnClickListener
{
	final GameActivity activity;
	final EditText inputField;
	NumberInputClickListener(GameActivity activity, EditText inputField)
	{
		this.activity = activity;
		this.inputField = inputField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String text = inputField.getText().toString();
		int channel;
		
		boolean badInput = true;
		// The length check alone would admit "042" or "-12". The range check then rejects both,
		// because they parse to 42 and -12.
		if(text.length()==3)
		{
			channel = Integer.parseInt(text);
			if(channel>99 && channel<1000)
			{
				badInput = false;
				
				activity.game.elapsed = 0;
				activity.game.refreshPlayers();
				activity.startAutoMatch(channel);
			}
		}
		if(badInput)
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.PleaseInputNumberBetween), 
					Toast.LENGTH_LONG).show();
	}
}
