/*
 * On onResetRequested the listener keeps the point's place; each onPadDragged offset is then added
 * to that place.
 */
package com.evmelio.face.mixo.facepoint;

/**
 * Told by TouchPadView when a finger goes down on the pad and while it moves.
 */
public interface TouchPadListener {
	void onResetRequested();

	/**
	 * dx and dy are the offset from where the finger went down, not from the last move.
	 */
	void onPadDragged(float dx, float dy);
}
