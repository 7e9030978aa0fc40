/*
 * Limits an EditText to two decimals by trimming the text after every change.
 */
package com.valnenix.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextEl {
	/** Keeps at most two digits after the decimal point. */
	public static void setNumPoint(EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				int i = s.toString().indexOf('.');
				// For "12.345" the point is at 2 and the length 6 exceeds 5, so the "5" is cut.
				// The delete fires afterTextChanged again, which then stops because the length is
				// 5.
				if (i >= 0 && s.length() > i + 3)
					s.delete(i + 3, s.length());
			}
		});
	}
}
