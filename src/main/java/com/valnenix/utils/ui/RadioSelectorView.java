/*
 * A row of text tabs with one selected. Set sizes with setButtonWidth, initButtonHeight and
 * setFontsize and labels with init, then call draw to build the tabs. setPosition recolors them,
 * and a tap on another tab selects it and notifies the listener.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 一排标签，其中一个选中 */
public class RadioSelectorView extends LinearLayout {
	public interface OnChangeListener {
		void onChange();
	}

	/**
	 * position starts at 0, so the first tab is selected unless setPosition changes it.
	 */
	private int buttonWidth, buttonHeight, fontSize, count, position;
	private String[] names;
	private OnChangeListener listener;

	public RadioSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 每个标签的宽度(dp) */
	public void setButtonWidth(int width) {
		buttonWidth = width;
	}

	/** 字号(sp) */
	public void setFontsize(int size) {
		fontSize = size;
	}

	public void init(int count, String[] names) {
		// names must hold at least count entries, or draw fails when it reaches the missing one.
		this.count = count;
		this.names = names;
	}

	public void setPosition(int position) {
		this.position = position;
		// Before draw there are no children, so this only stores the index and draw applies it
		// later. Calling it from code never notifies the listener.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setBackgroundColor(i == position ? 0xffffd93a : 0xffffffff);
			tv.setTextColor(i == position ? 0xff363636 : 0xff868686);
		}
	}

	/** 标签高度(dp) */
	public void initButtonHeight(int height) {
		buttonHeight = height;
	}

	/** 按设置生成各标签 */
	public void draw() {
		removeAllViews();
		float d = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(names[i]);
			tv.setTextSize(fontSize);
			tv.setGravity(Gravity.CENTER);
			final int p = i;
			tv.setOnClickListener(v -> {
				// Tapping the tab that is already selected changes nothing and sends no event.
				if (p != position) {
					setPosition(p);
					if (listener != null) {
						listener.onChange();
					}
				}
			});
			// dp sizes become pixels by density: a width of 80 at density 2 gives 160 px,
			// truncated rather than rounded.
			addView(tv, new LayoutParams((int) (buttonWidth * d), (int) (buttonHeight * d)));
		}
		setPosition(position);
	}

	public int getPosition() {
		return position;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}
}
