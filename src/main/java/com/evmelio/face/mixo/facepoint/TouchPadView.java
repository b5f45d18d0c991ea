/*
 * Tracks one gesture at a time: the down position is kept in downX and downY, and each move
 * reports its distance from there.
 */
package com.evmelio.face.mixo.facepoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad that moves the selected face point without covering it with the finger. A touch down
 * asks the listener to remember the point's place; each move hands on the offset since that down.
 */
public class TouchPadView extends View {
	TouchPadListener dragCallback = null;
	float downX = 0f;
	float downY = 0f;

	public TouchPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbackOnDrag(TouchPadListener listener) {
		this.dragCallback = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			if (dragCallback != null) dragCallback.onResetRequested();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragCallback != null) dragCallback.onPadDragged(event.getX() - downX, event.getY() - downY);
			break;
		}
		// Returning true for every event, the down included, keeps the gesture's move events
		// coming to this view; up and cancel need no action.
		return true;
	}
}
