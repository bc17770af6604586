/*
 * Keeps a clear icon in step with an edit box: the constructor sets the icon's starting visibility
 * and makes a tap empty the box, and afterTextChanged shows or hides it from then on, once the
 * caller has added this watcher to that same box.
 */
package com.pb.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框有内容时显示清除图标，点击图标清空输入框
 */
public class MyTextWatcher implements TextWatcher {

	private ImageView reset;

	public MyTextWatcher(final EditText edit, ImageView reset) {
		this.reset = reset;
		// Set here as well, because afterTextChanged only fires on later edits.
		reset.setVisibility(edit.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the box fires afterTextChanged, which hides the icon again.
				edit.setText("");
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		reset.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
