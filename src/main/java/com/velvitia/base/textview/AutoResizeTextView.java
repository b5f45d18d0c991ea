/*
 * The text size read at construction is the ceiling. Every change of text or size re-runs the same
 * search downward from it, so shorter text can grow back to that size again.
 */
package com.velvitia.base.textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to 8 sp, until the text fits
 * its width and height.
 */
public class AutoResizeTextView extends TextView {
	private float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once, so the smaller sizes set by resizeText never lower the starting point of
		// later searches.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// If this runs before the constructor body assigns maxTextSize, that field is still 0, and
		// resizeText returns without doing anything.
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(w, h);
	}

	private void resizeText(int width, int height) {
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		// The area inside the compound padding is what the text must fit. A view not yet laid out
		// has a zero or negative area and is left alone.
		if (maxTextSize <= 0 || textWidth <= 0 || textHeight <= 0 || text == null || text.length() == 0) return;

		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minTextSize) {
			paint.setTextSize(size);
			// StaticLayout wraps the text at textWidth, so the width always fits and only the
			// wrapped height is tested.
			StaticLayout layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			if (layout.getHeight() <= textHeight) break;
			// The search steps down 1 px at a time: starting at 40 px, it tries 39, 38 and so on
			// until the height fits or the 8 sp floor is reached.
			size -= 1f;
		}
		// The loop can end just below the floor, for example at 23.5 when the floor is 24, and the
		// max lifts the result back to the floor.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
	}
}
