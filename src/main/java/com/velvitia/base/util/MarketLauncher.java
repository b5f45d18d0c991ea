package com.velvitia.base.util;

import android.content.Context;

public class MarketLauncher {
	public static final int STORE_PLAY = 0;
	public static final int STORE_AMAZON = 1;
	public static final int STORE_T = 2;
	public static final int STORE_APP_STORE = 3;
	
	/**
	 * The package name comes from packageContext, and the link is opened through launchContext.
	 * postfix is used only for STORE_T. An unrecognised type still calls openUrl without a store
	 * link.
	 */
	public static void openStorePage(int type, Context packageContext, Context launchContext, String postfix)
	{
		String package_name = packageContext.getPackageName();
		
		String url = "";
		switch(type)
		{
		case STORE_PLAY:
			url = "market://details?id="+package_name;
			break;
		case STORE_AMAZON:
			url = "amzn://apps/android?p="+package_name;
			break;
		case STORE_T:
			url = "tstore://PRODUCT_VIEW/"+postfix;
			break;
		case STORE_APP_STORE:
			url = "appstore://store?packageName="+package_name;
			break;
		}
		
		IntentUtil.openUrl(launchContext, url);
	}
}
