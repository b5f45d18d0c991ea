/*
 * Returns one rect 0.8*h tall, inset w*25/1800 from the left, right and bottom edges; the index i
 * is ignored.
 */
package com.evmelio.face.mixo.util;

import android.graphics.RectF;

public class FaceRectCalcSimple {

	public static float scaleUnit(float w) {
		return w*(25f/1800f);
	}

	private static float computeOffset(float h, float unit)
	{
		return h*0.8f;
	}

	public static RectF createRect(int w, int h, int i) {
		float unit=scaleUnit(w);
		float offset=computeOffset(h,unit);
		return new RectF(unit,h-unit-offset,w-unit,h-unit);
	}

	
}
