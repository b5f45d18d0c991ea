/*
 * Fills a fixed layout from three intent extras and turns the whole content area into a single tap
 * target.
 */
package com.velvitia.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvitia.base.listview.ImageLoader;
import com.velvitia.base.util.IntentUtil;
import com.velvitia.base.util.ResourceIds;

/**
 * One promoted app: its icon and title from the extras icon_path and market_title. A tap opens
 * market_uri and closes the screen.
 */
public class BannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutRes.POPUP_BANNER_VIEW);

		// Read once and made final so the anonymous listener can capture it; it is null when the
		// extra is absent.
		final String marketUri = getIntent().getStringExtra("market_uri");
		ImageLoader imageLoader = new ImageLoader(this);
		// Set before displayImage so this load uses it.
		imageLoader.maxSize = 96;
		imageLoader.displayImage(getIntent().getStringExtra("icon_path"),
				findViewById(ResourceIds.IdRes.POPUPBANNER_IV));
		((TextView) findViewById(ResourceIds.IdRes.POPUPBANNER_TV)).setText(getIntent().getStringExtra("market_title"));

		// android.R.id.content is the frame holding the layout, so a tap anywhere reaches this
		// listener unless a child view consumes it.
		findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.openUrl(BannerActivity.this, marketUri);
				finish();
			}
		});
	}
}
