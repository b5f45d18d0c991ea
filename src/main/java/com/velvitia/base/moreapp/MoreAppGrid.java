/*
 * Adds app listings to a LinearLayout in two forms. One is a grid of icon cells, three per row,
 * with the title under each icon. The other is a vertical list of banners, each a title above a
 * full-width image. Each click reports to the optional OnAppClickListener and then opens the link
 * through IntentUtil. Both forms share one ImageLoader, and a cached image file older than seven
 * days is deleted before displayImage queues it. addBannerList raises the loader's maxSize to 400
 * for every later load, including later grids.
 */
package com.velvitia.base.moreapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.base.listview.ImageLoader;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.IntentUtil;
import com.velvitia.base.util.ResourceIds;

import java.io.File;
import java.util.List;

public class MoreAppGrid {
	
	static final String SOURCE = "moreapp";
	
	Context context = null;
	Activity activity = null;
	ImageLoader imageLoader = null;
	OnAppClickListener listener = null;
	
	private Context getContext() {
		return context;
	}
	
	public void addIconGrid(LinearLayout layout, final List<AppItem> list) {
		// A text size of -1 and hasColor false leave the TextView defaults in place.
		addIconGridStyled(layout, list, -1, false, -1);
	}

	public void addIconGridStyled(LinearLayout layout, final List<AppItem> list, int textSize, boolean hasColor, int color) {
		// The row count is size/3 + 1. For example, 7 items give 3 rows (3, 3 and 1), 6 items give
		// a fourth row of three placeholders, and an empty list gives one empty row.
		int numRows = list.size() / 3 + 1;
		for (int i = 0; i < numRows; i++) {
			LinearLayout hlayout = new LinearLayout(getContext());
			hlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			hlayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < 3; j++) {
				final int idx = i * 3 + j;
				if (idx < list.size()) {
					final AppItem item = list.get(idx);
					LinearLayout iconLayout = new LinearLayout(getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					iconLayout.setLayoutParams(lp);
					// The padding is in raw pixels, not dp.
					iconLayout.setPadding(10, 10, 10, 10);
					iconLayout.setGravity(Gravity.CENTER);
					iconLayout.setOrientation(LinearLayout.VERTICAL);
					iconLayout.setBackgroundResource(ResourceIds.DrawableRes.MOREAPP_ICON_BG);
					iconLayout.setClickable(true);
					iconLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) listener.onAppClick(SOURCE, item.title, item.link);
							openUrl(item.link);
						}
					});
					
					ImageView imageView = new ImageView(getContext());
					// Icons are a fixed 64 dp square, whatever the bitmap's decoded size.
					int size = DisplayUtil.dpToPx(getContext(), 64);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					File file = imageLoader.getCacheFile(item.imageUrl);
					if (file != null && file.exists()) {
						long age = System.currentTimeMillis() - file.lastModified();
						if ((age / 1000) > (60 * 60 * 24 * 7)) {
							file.delete();
						}
					}
					imageLoader.displayImage(item.imageUrl, imageView);
					
					TextView textView = new TextView(getContext());
					textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					textView.setGravity(Gravity.CENTER);
					textView.setText(item.title);
					// setTextSize with one argument takes sp units.
					if (textSize >= 0) textView.setTextSize(textSize);
					if (hasColor) textView.setTextColor(color);
					textView.setPadding(5, 5, 5, 5);
					
					iconLayout.addView(imageView);
					iconLayout.addView(textView);
					hlayout.addView(iconLayout);
				} else {
					// Placeholders take the same weight so the filled cells stay at one third of
					// the row.
					LinearLayout iconLayout = new LinearLayout(getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					iconLayout.setLayoutParams(lp);
					iconLayout.setPadding(7, 7, 7, 7);
					iconLayout.setGravity(Gravity.CENTER);
					iconLayout.setOrientation(LinearLayout.VERTICAL);
					hlayout.addView(iconLayout);
				}
			}
			layout.addView(hlayout);
		}
	}
		
	public void addBannerList(LinearLayout layout, final List<AppItem> list) {
		// This stays in force for this loader after the call, so later grid icons also decode at
		// up to 400.
		imageLoader.maxSize = 400;
		final int margin = 5;
		final float ratio = 0.225f;
		float density = activity.getResources().getDisplayMetrics().density;
		// h is 36 × density, 72 at density 2.0: 36 dp, already in pixels.
		int h = (int)((160 * density) * ratio);
		// marginPx goes above and below each banner, and half of it pads the title.
		int marginPx = DisplayUtil.dpToPx(getContext(), margin);
		for (int i = 0; i < list.size(); i++) {
			final AppItem item = list.get(i);
			LinearLayout bannerLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, marginPx, 0, marginPx);
			bannerLayout.setLayoutParams(lp);
			bannerLayout.setOrientation(LinearLayout.VERTICAL);
			// The background is dark gray at alpha 180 of 255.
			bannerLayout.setBackgroundColor(Color.argb(180, 30, 30, 30));
			bannerLayout.setClickable(true);
			bannerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onAppClick(SOURCE, item.title, item.link);
					openUrl(item.link);
				}
			});
			TextView title = new TextView(getContext());
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			title.setText(item.title);
			title.setPadding(marginPx / 2, marginPx / 2, marginPx / 2, marginPx / 2);
			title.setTextSize(16);
			
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			// FIT_XY stretches the image to the full width and the fixed height h, without keeping
			// the aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			File file = imageLoader.getCacheFile(item.imageUrl);
			if (file != null && file.exists()) {
				long age = System.currentTimeMillis() - file.lastModified();
				if ((age / 1000) > (60 * 60 * 24 * 7)) {
					file.delete();
				}
			}
			imageLoader.displayImage(item.imageUrl, imageView);
			
			bannerLayout.addView(title);
			bannerLayout.addView(imageView);
			layout.addView(bannerLayout);
		}
	}
	
	public MoreAppGrid(Activity activity, Context context) {
		this.context = context;
		this.activity = activity;
		imageLoader = new ImageLoader(context);
		// 96 replaces the loader's default of 70 for the icon grid.
		imageLoader.maxSize = 96;
	}
	
	public MoreAppGrid(Activity activity, Context context, int shape, int strokeColor, float strokeWidth) {
		this.context = context;
		this.activity = activity;
		imageLoader = new ImageLoader(context);
		imageLoader.maxSize = 96;
		// For SHAPE_CIRCLE, strokeWidth is the border width. For SHAPE_ROUNDED it is the corner
		// radius.
		imageLoader.setRounding(shape, strokeColor, strokeWidth);
	}
	
	private void openUrl(String url) {
		IntentUtil.openUrl(getContext(), url);
	}
	
	public void setOnAppClickListener(OnAppClickListener listener) {
		this.listener = listener;
	}
}
