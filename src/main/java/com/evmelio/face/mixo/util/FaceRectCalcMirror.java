/*
 * Splits a band 0.8*h tall, ending lm=w*25/1800 above the bottom, into two equal side-by-side
 * rects with lm margins and an lm gap: index 0 is left and any other index right. For w=1800,
 * lm=25 and each rect is 862.5 wide.
 */
package com.evmelio.face.mixo.util;

import android.graphics.RectF;

public class FaceRectCalcMirror {

	public static float scaleUnit(float w) {
		return w*(25f/1800f);
	}

	private static float computeOffset(float h, float unit)
	{
		return h*0.8f;
	}

	private static float computeSpacing(float w, float unit)
	{
		return (w-unit*3f)/2f;
	}

	public static RectF createRect(int w, int h, int i) {
		float leftMargin=scaleUnit(w);
		float spacing=computeSpacing(w,leftMargin);
		float offset=computeOffset(h,leftMargin);
		switch(i)
		{
		default:			//right
			return new RectF(w-leftMargin-spacing,h-leftMargin-offset,w-leftMargin,h-leftMargin);
		case 0:				//left			
			return new RectF(leftMargin,h-leftMargin-offset,spacing+leftMargin,h-leftMargin);
		}
	}

	
}
