package com.velvitia.base.ui;

import android.app.Activity;

/**
 * Placeholder so that MoreAppBannerController builds; issue 6 brings the real promo screen, which
 * replaces this file.
 */
public class BannerActivity extends Activity {
}
