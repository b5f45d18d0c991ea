/*
 * Holds one listed app's image URL, title and link, all null at first.
 */
package com.velvitia.base.moreapp;

public class AppItem {
	public String imageUrl = null;
	public String title = null;
	public String link = null;
	
}
