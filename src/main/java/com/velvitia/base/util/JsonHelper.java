/*
 * Copies values out of a flat JSONObject in which lists are encoded as a count key plus
 * index-suffixed keys. For example, total_count 2 comes with icon_0, title_0, uri_0 and icon_1,
 * title_1, uri_1. Each parse method clears the caller's list first and then appends items in index
 * order, so the list holds only what this call read. A JSONException is printed and swallowed:
 * items added before the failing key stay in the list, and later ones are skipped. optInt and
 * optString read single values and return a fallback instead of throwing.
 */
package com.velvitia.base.util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.velvitia.base.moreapp.AppItem;
import com.velvitia.base.moreapp.AppInfo;
import com.velvitia.base.moreapp.BannerItem;

public class JsonHelper {
    /**
     * These are the named values of pb_type, but parsePbItemsAndType returns the stored integer as
     * is, so values other than 0 and 1 also reach the caller.
     */
    public static final int MODE_FIRST = 0;
    public static final int MODE_RANDOM = 1;

    public static int optInt(JSONObject json, String key, int defaultValue) {
        try {
            // isNull is true both for a missing key and for JSON null, so either gives
            // defaultValue. A non-numeric value makes getInt throw, which also ends in
            // defaultValue, while a numeric string such as "5" is converted to 5.
            if (!json.isNull(key)) return json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String optString(JSONObject json, String key) {
        try {
            // A missing or null key returns the empty string, and a non-string value such as 5
            // comes back converted, as "5".
            if (!json.isNull(key)) return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void parsePromoItems(JSONObject json, List<AppItem> out) {
        try {
            out.clear();
            // A missing count leaves the list empty, and a count of 0 or below skips the loop.
            if (!json.isNull("total_count")) {
                int totalCount = json.getInt("total_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    // If item i lacks any of its three keys, getString throws before add, so the
                    // list ends with items 0 to i-1. For example, with total_count 3 and title_1
                    // missing, only item 0 is kept.
                    item.imageUrl = json.getString("icon_" + i);
                    item.title = json.getString("title_" + i);
                    item.link = json.getString("uri_" + i);
                    out.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseMoreAppPromoItems(JSONObject json, List<AppItem> out) {
        try {
            out.clear();
            if (!json.isNull("ma_count")) {
                int totalCount = json.getInt("ma_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    // These keys have no underscore before the index (ma_icon0, not ma_icon_0),
                    // unlike the total_count, pb and spb families.
                    item.imageUrl = json.getString("ma_icon" + i);
                    item.title = json.getString("ma_title" + i);
                    item.link = json.getString("ma_uri" + i);
                    out.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseMoreAppItems(JSONObject json, List<BannerItem> out) {
        try {
            out.clear();
            if (!json.isNull("ma_count")) {
                int totalCount = json.getInt("ma_count");
                for (int i = 0; i < totalCount; i++) {
                    BannerItem item = new BannerItem();
                    item.imageUrl = json.getString("ma_icon" + i);
                    item.title = json.getString("ma_title" + i);
                    item.link = json.getString("ma_uri" + i);
                    // span comes from ma_weight; a missing or non-integer weight throws, which
                    // drops this item and every item after it.
                    item.span = json.getInt("ma_weight" + i);
                    out.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "pbicon_0", "pbtitle_0", "pburi_0" under "pb_count", as parsePbItemsAndType does.
     */
    public static void parsePbItems(JSONObject json, List<AppItem> out) {
        try {
            out.clear();
            if (!json.isNull("pb_count")) {
                int totalCount = json.getInt("pb_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    item.imageUrl = json.getString("pbicon_" + i);
                    item.title = json.getString("pbtitle_" + i);
                    item.link = json.getString("pburi_" + i);
                    out.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseSpbItems(JSONObject json, List<AppItem> out) {
        try {
            out.clear();
            if (!json.isNull("spb_count")) {
                int totalCount = json.getInt("spb_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    // Same layout as parsePbItems, with an spb prefix and counted by spb_count.
                    item.imageUrl = json.getString("spbicon_" + i);
                    item.title = json.getString("spbtitle_" + i);
                    item.link = json.getString("spburi_" + i);
                    out.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseAllItems(JSONObject json, List<AppItem> moreAppItems, List<AppItem> promoItems, List<AppInfo> reviewItems) {
        try {
            // All three lists are cleared up front, and one try covers all three sections. A
            // failure among the total_count items therefore leaves the pb and review lists empty,
            // even when their keys are valid.
            moreAppItems.clear();
            promoItems.clear();
            reviewItems.clear();
            if (!json.isNull("total_count")) {
                int totalCount = json.getInt("total_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    item.imageUrl = json.getString("icon_" + i);
                    item.title = json.getString("title_" + i);
                    item.link = json.getString("uri_" + i);
                    moreAppItems.add(item);
                }
            }
            if (!json.isNull("pb_count")) {
                int totalCount = json.getInt("pb_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    item.imageUrl = json.getString("pbicon_" + i);
                    item.title = json.getString("pbtitle_" + i);
                    item.link = json.getString("pburi_" + i);
                    promoItems.add(item);
                }
            }
            if (!json.isNull("review_count")) {
                int totalCount = json.getInt("review_count");
                for (int i = 0; i < totalCount; i++) {
                    AppInfo item = new AppInfo();
                    // The review title goes into key and the review URL into value.
                    item.key = json.getString("reviewtitle_" + i);
                    item.value = json.getString("reviewurl_" + i);
                    reviewItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "pb_type", or MODE_FIRST (0) when that key is absent.
     */
    public static int parsePbItemsAndType(JSONObject json, List<AppItem> out) {
        int mode = MODE_FIRST;
        try {
            out.clear();
            if (!json.isNull("pb_count")) {
                int totalCount = json.getInt("pb_count");
                for (int i = 0; i < totalCount; i++) {
                    AppItem item = new AppItem();
                    item.imageUrl = json.getString("pbicon_" + i);
                    item.title = json.getString("pbtitle_" + i);
                    item.link = json.getString("pburi_" + i);
                    out.add(item);
                }
            }
            // This is read after the item loop, so any failing item key leaves mode at MODE_FIRST.
            if (!json.isNull("pb_type")) {
                mode = json.getInt("pb_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mode;
    }

    public static void parseReviewItems(JSONObject json, List<AppInfo> out) {
        try {
            out.clear();
            if (!json.isNull("review_count")) {
                int totalCount = json.getInt("review_count");
                for (int i = 0; i < totalCount; i++) {
                    AppInfo item = new AppInfo();
                    item.key = json.getString("reviewtitle_" + i);
                    item.value = json.getString("reviewurl_" + i);
                    out.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
