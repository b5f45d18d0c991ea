/*
 * A callback told of each click with a source tag, the app title and the link.
 */
package com.velvitia.base.moreapp;

public interface OnAppClickListener {
	public void onAppClick(String source, String appName, String url);
}
