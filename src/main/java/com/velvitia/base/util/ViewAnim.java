package com.velvitia.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

/**
 * View counterpart of LinearLayoutAnim, using the same animation pairs.
 */
public class ViewAnim {
    /**
     * Starts FADE_OUT_ANIM only on a VISIBLE view. Visibility itself is not changed here.
     */
    public static void playViewFadeOut(View view, Context context) {
        if (view.getVisibility() == View.VISIBLE) {
            Animation hideMotion = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.FADE_OUT_ANIM);
            view.startAnimation(hideMotion);
        }
    }

    /**
     * Unlike the LinearLayout version, an INVISIBLE view also counts as hidden when showing.
     * Hiding always ends in GONE, never INVISIBLE.
     */
    private static void animateViewVisibility(View view, Context context, boolean show, int showAnim, int hideAnim) {
        if (show) {
            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                Animation hideMotion = AnimationUtils.loadAnimation(context, showAnim);
                view.setVisibility(View.VISIBLE);
                view.startAnimation(hideMotion);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation hideMotion = AnimationUtils.loadAnimation(context, hideAnim);
                view.setVisibility(View.GONE);
                view.startAnimation(hideMotion);
            }
        }
    }

    public static void toggleViewSlideA(View view, Context context, boolean show) {
        animateViewVisibility(view, context, show, ResourceIds.AnimRes.SHOW_ANIM_1, ResourceIds.AnimRes.HIDE_ANIM_1);
    }

    public static void toggleViewSlideB(View view, Context context, boolean show) {
        animateViewVisibility(view, context, show, ResourceIds.AnimRes.SHOW_ANIM_2, ResourceIds.AnimRes.HIDE_ANIM_2);
    }

    /**
     * Plays SET_ANIM regardless of visibility.
     */
    public static void playViewSetAnimation(View view, Context context) {
        AnimationSet animationSet = new AnimationSet(false);
        Animation aniSet = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.SET_ANIM);
        animationSet.addAnimation(aniSet);
        view.startAnimation(aniSet);
    }

    /**
     * Pairs SHOW_ANIM_3 with HIDE_ANIM_4, the reverse of toggleViewSlideC.
     */
    public static void toggleViewSlideD(View view, Context context, boolean show) {
        animateViewVisibility(view,context, show, ResourceIds.AnimRes.SHOW_ANIM_3, ResourceIds.AnimRes.HIDE_ANIM_4);
    }

    public static void toggleViewSlideE(View view, Context context, boolean show) {
        animateViewVisibility(view,context, show, ResourceIds.AnimRes.SHOW_ANIM_5, ResourceIds.AnimRes.HIDE_ANIM_5);
    }

    public static void toggleViewSlideC(View view, Context context, boolean show) {
        animateViewVisibility(view, context, show, ResourceIds.AnimRes.SHOW_ANIM_4, ResourceIds.AnimRes.HIDE_ANIM_3);
    }
}
