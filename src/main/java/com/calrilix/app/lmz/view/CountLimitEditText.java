/*
 * EditText that registers itself as its own TextWatcher and stores a count set through
 * setMaxCount. The watcher callbacks have empty bodies, so edits pass through unchanged.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CountLimitEditText extends EditText implements TextWatcher {

	private int max_count;
	private int hasnum;

	public CountLimitEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CountLimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountLimitEditText(Context context) {
		super(context);
		init(context);
	}

	public void setMaxCount(int count) {
		this.max_count = count;
	}

	/**
	 * All three constructors call this, so every instance watches its own text.
	 */
	private void init(Context context) {
		this.addTextChangedListener(this);

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
