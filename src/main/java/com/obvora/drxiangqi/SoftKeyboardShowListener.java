/*
 * When the dialog is shown, asks the input method manager to show the soft keyboard for the given
 * text field. SHOW_IMPLICIT makes this a request the system may decline rather than a forced
 * display.
 */
package com.obvora.drxiangqi;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SoftKeyboardShowListener implements DialogInterface.OnShowListener
{
	final GameActivity activity;
	final EditText inputField;
	SoftKeyboardShowListener(GameActivity activity, EditText inputField)
	{
		this.activity = activity;
		this.inputField = inputField;
	}
    @Override
    public void onShow(DialogInterface dialog) {
        InputMethodManager imm =
                (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }
}
