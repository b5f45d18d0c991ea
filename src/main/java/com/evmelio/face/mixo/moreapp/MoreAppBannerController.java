/*
 * Shows one promoted app from a list of AppItem entries in one of two ways. It can launch
 * BannerActivity with the item's icon, link and title as extras, or it can fill a caller-supplied
 * LinearLayout with an inflated banner row whose icon loads through Glide. Tapping the inline
 * banner first reports the click to the optional OnAppClickListener and then opens the item's link
 * in a viewing activity.
 */
package com.evmelio.face.mixo.moreapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.velvitia.base.moreapp.AppItem;
import com.velvitia.base.moreapp.OnAppClickListener;
import com.velvitia.base.ui.BannerActivity;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MoreAppBannerController {

    /**
     * Placement name passed as the first argument to OnAppClickListener.onAppClick when the inline
     * banner is tapped.
     */
    static final String PLACEMENT_TAG = "pbapp";

    Context context = null;
    Activity activity = null;

    LayoutInflater inflater = null;

    /**
     * Optional; when it is null, a tap still opens the link but no click is reported.
     */
    OnAppClickListener listener = null;

    public MoreAppBannerController(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        // Fetched once here; showPopupBanner uses it to inflate the banner layout into the
        // caller's container.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void loadImage(ImageView view, String uriString) {
        // A null URL leaves the view as it is and makes no Glide request.
        if (uriString == null) return;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = sdf.format(new Date());

        // The date signature refreshes the cached icon once a day
        ObjectKey todaySignature = new ObjectKey(today);
        Glide.with(context).asBitmap().load(uriString).signature(todaySignature).into(view);
    }

    /**
     * Null or empty lists do nothing. With bannerMode 1 the caller's list is shuffled in place;
     * otherwise its first entry is shown.
     */
    public static void startRandomBanner(Activity activity, Context context, List<AppItem> apps, int bannerMode) {
        if (apps == null || apps.size() == 0)
            return;

        if (bannerMode == 1) Collections.shuffle(apps);

        AppItem item = apps.get(0);

        // The three extras carry the chosen item's icon URL, store link and title to
        // BannerActivity.
        Intent i = new Intent(context, BannerActivity.class);
        i.putExtra("icon_path", item.imageUrl);
        i.putExtra("market_uri", item.link);
        i.putExtra("market_title", item.title);

        activity.startActivity(i);
    }

    private void openUrl(String link) {
        // Started from the context given to the constructor, not from the activity.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(i);
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public boolean showPopupBanner(LinearLayout layout, List<AppItem> apps, String moreAppTitle) {
        layout.removeAllViews();

        // Shuffles the caller's list in place, so the caller sees the new order. The list must be
        // non-empty, because get(0) follows without a size check.
        Collections.shuffle(apps);

        final AppItem item = apps.get(0);

        // The whole container is clickable, and the final item lets the anonymous listener capture
        // the chosen entry.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppClick(PLACEMENT_TAG, item.title, item.link);
                }
                openUrl(item.link);
            }
        });

        // With attachToRoot true, inflate returns the root, so inflatedView is layout itself and
        // the lookups below find the newly added children.
        LinearLayout inflatedView = (LinearLayout) inflater.inflate(R.layout.popup_banner_view, layout, true);
        TextView appTv = inflatedView.findViewById(R.id.popupbanner_tv_moreapp);
        appTv.setText("(AD) " + moreAppTitle);

        ImageView iconIv = inflatedView.findViewById(R.id.popupbanner_iv);
        // The icon is a 64dp square with 7dp left and right margins, converted to pixels for this
        // context by DisplayUtil.
        int iconSize = DisplayUtil.dpToPx(context, 64);
        int iconPadding = DisplayUtil.dpToPx(context, 7);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        imgParams.setMargins(iconPadding, 0, iconPadding, 0);
        iconIv.setLayoutParams(imgParams);
        loadImage(iconIv, item.imageUrl);

        TextView titleTv = inflatedView.findViewById(R.id.popupbanner_tv);
        titleTv.setText(item.title);

        Logger.logVerbose("found index : " + 0);
        // Every path that reaches here returns true.
        return true;
    }
}
