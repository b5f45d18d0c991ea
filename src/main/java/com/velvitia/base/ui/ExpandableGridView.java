/*
 * Lets the grid report its full content height when expanded, instead of a height that scrolls.
 */
package com.velvitia.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures all its rows, so it can sit inside a ScrollView.
 */
public class ExpandableGridView extends GridView {
	/**
	 * Package-private and false by default, so the grid measures normally until setExpanded(true)
	 * is called.
	 */
	boolean expanded = false;

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// The new flag only takes effect in onMeasure, so a layout pass is requested.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size a MeasureSpec holds, so every row is measured.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
