/*
 * Public and not final, so any code may replace this list at run time.
 */
package com.evmelio.face.mixo.util;

/**
 * Face point ids (1-based) that FaceWarp leaves out of its mesh. None is left out.
 */
public class FaceLandmarks {
	public static int[] excludedPoints = {};
}
