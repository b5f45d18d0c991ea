/*
 * Adds rows of clickable banner images to a LinearLayout, packing the items by span into rows
 * three slots wide. Each cell is a RelativeLayout holding two ImageViews. The first shows the
 * picture loaded by this class's own ImageLoader at max size 150. The second is a clickable
 * overlay with a background drawable that reports to the listener and opens the link. A cached
 * image file older than seven days is deleted before loading, so it is fetched again.
 */
package com.velvitia.base.moreapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvitia.base.listview.ImageLoader;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.IntentUtil;
import com.velvitia.base.util.ResourceIds;
import com.velvitia.base.util.ScreenUtil;

import java.io.File;
import java.util.List;

public class MoreAppBanner {
	
	static final String SOURCE = "moreapp_s";
	static final int MARGIN_DP = 5;
	
	Context context = null;
	Activity activity = null;
	ImageLoader imageLoader = null;
	OnAppClickListener listener = null;
	
	
	/**
	 * This value is used as each image's height: the screen width minus 3.1 times 15 dp, divided
	 * by three. For example, 1080 px at density 3 gives a margin of 139 and (1080 - 139) / 3 =
	 * 313.
	 */
	private int getColumnWidth() {
		Point size = ScreenUtil.getScreenSize(activity);
		int margin = (int)(DisplayUtil.dpToPx(context, 15) * 3.1f);
		return (int)((size.x - margin) / 3.0f);
	}
	
	private ImageView createImageView(int span, int height) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(lp);
		return imageView;
	}
	
	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin separates successive rows.
		lp.setMargins(0, 0, 0, DisplayUtil.dpToPx(context, MARGIN_DP));
		row.setLayoutParams(lp);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}
	
	private LinearLayout createColumn(boolean margin, float weight) {
		LinearLayout lcolumn = new LinearLayout(context);
		lcolumn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		lcolumn.setOrientation(LinearLayout.VERTICAL);
		if (margin) lcolumn.setPadding(0, 0, DisplayUtil.dpToPx(context, MARGIN_DP), 0);
		return lcolumn;
	}
	
	/**
	 * The weight equals the span, so cell widths divide the row in proportion to their spans.
	 */
	private RelativeLayout createCell(boolean margin, float weight) {
		RelativeLayout cell = new RelativeLayout(context);
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		if (margin) cell.setPadding(0, 0, DisplayUtil.dpToPx(context, MARGIN_DP), 0);
		return cell;
	}

	public void addBannerRows(LinearLayout layout, final List<BannerItem> list) {
		if (list == null || list.size() == 0) return;
		final int width = getColumnWidth();
		LinearLayout row = createRow();
		int span = 0;
		for (int i = 0; i < list.size(); i++) {
			// A row is closed only once the slots already used reach 3, so each item goes into the
			// current row whatever its span. Spans 2 then 2 share one row with a total weight of
			// 4.
			if (span >= 3) {
				layout.addView(row);
				row = createRow();
				span = 0;
			}
			final BannerItem item = list.get(i);
			span += item.span;
			// Right padding leaves a gap only while slots remain after this cell.
			boolean margin = (span < 3);
			RelativeLayout cell = createCell(margin, item.span);
			ImageView image = createImageView(item.span, width);
			File file = imageLoader.getCacheFile(item.imageUrl);
			if (file != null && file.exists()) {
				long age = System.currentTimeMillis() - file.lastModified();
				// Seven days is 604800 seconds.
				if ((age / 1000) > (60 * 60 * 24 * 7)) {
					file.delete();
				}
			}
			// The overlay is added after the image, so it is drawn on top and receives the clicks.
			imageLoader.displayImage(item.imageUrl, image);
			cell.addView(image);
			image = createImageView(item.span, width);
			image.setBackgroundResource(ResourceIds.DrawableRes.MOREAPP_BANNER_BG);
			image.setClickable(true);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onAppClick(SOURCE, item.title, item.link);
					
					// The link opens whether or not a listener is set.
					IntentUtil.openUrl(context, item.link);
				}
			});
			cell.addView(image);
			row.addView(cell);
		}
		if (row != null) {
			// A filler cell pads an incomplete last row. Spans 1 and 1 leave one slot, so an empty
			// cell of weight 1 keeps each banner at a third of the width.
			if (span < 3) {
				int separation = 3 - span;
				RelativeLayout cell = createCell(false, separation);
				cell.addView(createImageView(separation, width));
				row.addView(cell);
			}
			layout.addView(row);
		}
	}
	
	public MoreAppBanner(Activity activity, Context context) {
		this.context = context;
		this.activity = activity;
		imageLoader = new ImageLoader(context);
		// This is set after construction and overrides the loader's default of 70.
		imageLoader.maxSize = 150;
	}
	
	public void setOnAppClickListener(OnAppClickListener listener) {
		this.listener = listener;
	}
}
