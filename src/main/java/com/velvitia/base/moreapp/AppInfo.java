/*
 * A plain key and value string pair, both starting as null.
 */
package com.velvitia.base.moreapp;

public class AppInfo {
	public String key = null;
	public String value = null;
	
	
}
