/*
 * Banner data, where span is how many of a row's three slots it fills.
 */
package com.velvitia.base.moreapp;

public class BannerItem {
	public String imageUrl = null;
	public String title = null;
	public String link = null;
	public int span = 1;
}
