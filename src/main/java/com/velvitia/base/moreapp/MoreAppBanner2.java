/*
 * Picks one app whose package is not yet installed and either shows it as a clickable
 * icon-and-title banner inside a caller's LinearLayout or opens BannerActivity for it. showBanner
 * shuffles the list, asks indexOfUninstalled for the first entry whose link's "id=" package is
 * absent, inflates the banner layout and wires a click that first reports to the optional listener
 * and then opens the link. A cached icon older than seven days is deleted before the ImageLoader
 * shows the icon. launchBanners is static and uses no instance state.
 */
package com.velvitia.base.moreapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.base.listview.ImageLoader;
import com.velvitia.base.ui.BannerActivity;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.JsonHelper;
import com.velvitia.base.util.Logger;
import com.velvitia.base.util.PackageUtil;
import com.velvitia.base.util.ResourceIds;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MoreAppBanner2 {
	Context context = null;
	Activity activity = null;
	ImageLoader imageLoader = null;
	LayoutInflater inflater = null;

	OnAppClickListener listener = null;

	public MoreAppBanner2(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(context);
		imageLoader.maxSize = 96;
	}

	private int indexOfUninstalled(List<AppItem> list) {
		int foundIdx = -1;

		for (int i = 0; i < list.size(); ++i) {
			String link = list.get(i).link;

			int idx = link.indexOf("id=");
			if (idx >= 0) {
				idx += "id=".length();

				String pkg_name = link.substring(idx).split("&")[0];
				boolean exists = PackageUtil.isPackageInstalled(activity,
						pkg_name);

				Logger.logVerbose("pkg_name : " + pkg_name + ", exist : "
						+ exists);

				if (exists) { // 이미 설치된
					continue;
				} else { // 아직 설치되지 않은
					foundIdx = i;
					break;
				}
			}
		}

		return foundIdx;
	}

	static final String APP_SOURCE = "pbapp";

	/**
	 * Uses PackageUtil.isLinkInstalled on the whole link rather than parsing "id=" here. In
	 * MODE_RANDOM the caller's list is reordered in place.
	 */
	public static void launchBanners(Activity activity, Context mContext,
			List<AppItem> mAppList, int mode) {
		if (mAppList == null) {
			return;
		}

		if (mAppList.size() == 0) {
			return;
		}

		if (mode == JsonHelper.MODE_RANDOM) {
			Collections.shuffle(mAppList);
		}

		for (int i = 0; i < mAppList.size(); i++) {
			String link = mAppList.get(i).link;

			boolean installed = PackageUtil.isLinkInstalled(activity, link);
			if (!installed) {
				AppItem app = mAppList.get(i);

				Intent intent = new Intent(mContext, BannerActivity.class);
				intent.putExtra("icon_path", app.imageUrl);
				intent.putExtra("market_uri", app.link);
				intent.putExtra("market_title", app.title);
				activity.startActivity(intent);
				// Stops after the first uninstalled app, so at most one activity is started per
				// call.
				break;
			}
		}
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	public void setListener(OnAppClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The layout is cleared even when false is returned, and the shuffle reorders the caller's
	 * list in place.
	 */
	public boolean showBanner(LinearLayout bannerLayout, List<AppItem> list) {
		bannerLayout.removeAllViews();

		Collections.shuffle(list);

		int foundIdx = indexOfUninstalled(list);
		// -1 means no link with an "id=" package was found uninstalled, so nothing is shown.
		if (foundIdx < 0 || foundIdx >= list.size()) {
			return false;
		}

		final AppItem item = list.get(foundIdx);

		// item is captured at this call, while listener is read at click time, so setListener
		// after showBanner still takes effect.
		bannerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAppClick(APP_SOURCE, item.title, item.link);
				}

				openUrl(item.link);
			}
		});

		// With attachToRoot true, inflate returns bannerLayout itself, so the findViewById calls
		// below search the whole banner.
		LinearLayout itemLayout = (LinearLayout) inflater.inflate(
				ResourceIds.LayoutRes.POPUP_BANNER_VIEW, bannerLayout, true);

		ImageView iconView = itemLayout
				.findViewById(ResourceIds.IdRes.POPUPBANNER_IV);

		// Forces the icon to a 64dp square with 7dp side margins, replacing whatever size the
		// layout file gave it.
		int iconSize = DisplayUtil.dpToPx(context, 64);
		int margin = DisplayUtil.dpToPx(context, 7);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		layoutParams.setMargins(margin, 0, margin, 0);
		iconView.setLayoutParams(layoutParams);

		File cacheFile = imageLoader.getCacheFile(item.imageUrl);
		if (cacheFile != null && cacheFile.exists()) {
			long now = System.currentTimeMillis();

			long lastModified = cacheFile.lastModified();
			// Age in seconds; a file modified 8 days ago gives 691200, above the 604800 limit, and
			// is deleted.
			long diff = (now - lastModified) / 1000; // in seconds

			final long sevenDays = 60 * 60 * 24 * 7;
			if (diff > sevenDays) {
				cacheFile.delete();
			}
		}

		imageLoader.displayImage(item.imageUrl, iconView);

		TextView titleView = itemLayout
				.findViewById(ResourceIds.IdRes.POPUPBANNER_TV);

		titleView.setText(item.title);

		Logger.logVerbose("found index : " + foundIdx);

		return true;
	}
}
