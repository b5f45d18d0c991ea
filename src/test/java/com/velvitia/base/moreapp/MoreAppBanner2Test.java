/*
 * Checks that launchBanners in MODE_FIRST skips an installed app and starts one BannerActivity for
 * the first app not installed, with its link, title and icon as extras. Robolectric's shadows
 * supply the installed package and record the started intents.
 */
package com.velvitia.base.moreapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.velvitia.base.ui.BannerActivity;
import com.velvitia.base.util.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreAppBanner2Test {
	private static AppItem item(String pkg) {
		AppItem item = new AppItem();
		// Each field gets its own prefix, so an extra taken from the wrong field fails its
		// assertion.
		item.imageUrl = "icon_" + pkg;
		item.title = "title_" + pkg;
		item.link = "market://details?id=" + pkg;
		return item;
	}

	@Test
	public void launchBannersOpensOneScreenForTheFirstAppNotInstalled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		// Registering the package makes the first list entry count as installed.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		List<AppItem> apps = new ArrayList<>();
		apps.add(item("com.example.installed"));
		apps.add(item("com.example.first"));
		apps.add(item("com.example.second"));

		MoreAppBanner2.launchBanners(activity, activity, apps, JsonHelper.MODE_FIRST);

		// Intents come off the shadow's queue in the order they were started.
		Intent banner = shadowOf(activity).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("market://details?id=com.example.first", banner.getStringExtra("market_uri"));
		assertEquals("title_com.example.first", banner.getStringExtra("market_title"));
		assertEquals("icon_com.example.first", banner.getStringExtra("icon_path"));
		// Nothing else was started, not even a banner for com.example.second.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
