/*
 * Splits a band 0.8*h tall, ending unit above the bottom edge, into three equal rows with unit
 * gaps: index 0 is the top row, 1 the middle and any other index the bottom. unit is w*25/1800, so
 * 25 when w=1800.
 */
package com.evmelio.face.mixo.util;

import android.graphics.RectF;

public class FaceRectCalc {

	public static float scaleUnit(float w) {
		return w*(25f/1800f);
	}

	private static float computeOffset(float h, float unit)
	{
		return (h*0.8f-2.f*unit)/3.f;
	}

	public static RectF createRect(int w, int h, int i) {
		float unit=scaleUnit(w);
		float offset=computeOffset(h,unit);
		switch(i)
		{
		case 1:
			return new RectF(unit,h-unit*2-offset*2,w-unit,h-unit*2-offset*1);
		case 0:
			return new RectF(unit,h-unit*3-offset*3,w-unit,h-unit*3-offset*2);
		}
		return new RectF(unit,h-unit-offset,w-unit,h-unit);
	}

	
}
