package com.evmelio.face.mixo.util;

import android.graphics.RectF;

public class FaceRectCalcSimple {

	public static float scaleUnit(float w) {
		float ret=w*(25f/1800f);
		return ret;
	}

	private static float computeOffset(float h, float unit)
	{
		// A single rect with unit margins, 80% of h tall, placed against the bottom.
		float ret=(h*0.8f);
		return ret;
	}

	public static RectF createRect(int w, int h, int i) {
		float unit=scaleUnit((float) w);
		float offset=computeOffset((float)h,unit);
		return new RectF(unit,h-unit-offset,w-unit,h-unit);
	}

	
}
