/*
 * Lays out integer rects in a band 0.8*h tall that ends lm=w*25/1800 above the bottom. Indexes 0
 * and 1 stack in a left column spacing wide, split at half the band with an lm gap, and any other
 * index fills the right column, which is about twice as wide. createSquareRect covers the strip
 * above the band.
 */
package com.evmelio.face.mixo.util;

import android.graphics.Rect;

public class FaceRectCalcInt {

	public static int scaleUnit(int w) {
		return (int) (w*(25f/1800f));
	}

	private static int computeOffset(int h)
	{
		return (int)(h*0.8f);
	}

	private static int computeSpacing(int w, int leftMargin)
	{
		return (int)((w-leftMargin*3.f)/3.f);
	}

	public static Rect createRect(int w, int h, int i) {
		int leftMargin=scaleUnit( w);
		int offset=computeOffset(h);
		int spacing=computeSpacing(w,leftMargin);
		// For w=1800 and h=1000: lm=25, offset=800, spacing=575 and topMargin=375, giving index 0
		// (25,175,600,575), index 1 (25,600,600,975), default (625,175,1775,975) and square
		// (25,25,1775,150).
		int topMargin=offset/2-leftMargin;
		switch(i)
		{
		default:
			return new Rect(leftMargin*2+spacing,h-leftMargin-offset,w-leftMargin,h-leftMargin);
		case 1:				
			return new Rect(leftMargin,h-leftMargin-topMargin,spacing+leftMargin,h-leftMargin);
		case 0:				//left			
			return new Rect(leftMargin,h-leftMargin-offset,spacing+leftMargin,h-leftMargin-topMargin-leftMargin);
		}
	}
	public static Rect createSquareRect(int w, int h) {
		int leftMargin=scaleUnit( w);
		int offset=computeOffset(h);
		return new Rect(leftMargin,leftMargin,w-leftMargin,h-leftMargin*2-offset);
	}

	
}
