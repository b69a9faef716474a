/*
 * Hides the soft keyboard through the input method service, using the window of the given field.
 */
package com.peltevio.utilities.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard even if it was shown explicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
