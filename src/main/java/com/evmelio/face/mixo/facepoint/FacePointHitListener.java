package com.evmelio.face.mixo.facepoint;

/**
 * Told when a tap in the face step selects another face point.
 */
public interface FacePointHitListener {
	/**
	 * index is the 1-based id of the point hit, or -1 when the tap hit none.
	 */
	void onFacePointHit(int index);
}
