package com.velvitia.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Shows or hides a LinearLayout using slide animations from ResourceIds.AnimRes.
 */
public class LinearLayoutAnim {
    /**
     * Acts only on a real state change: show only from GONE, hide only from VISIBLE. An INVISIBLE
     * layout is left alone both ways. Visibility is set before the animation starts.
     */
    private static void animateLayoutVisibility(LinearLayout layout, Context context, boolean show, int showAnim, int hideAnim) {
        if (show) {
            if (layout.getVisibility() == View.GONE) {
                Animation hideMotion = AnimationUtils.loadAnimation(context, showAnim);
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(hideMotion);
            }
        } else {
            if (layout.getVisibility() == View.VISIBLE) {
                Animation hideMotion = AnimationUtils.loadAnimation(context, hideAnim);
                layout.setVisibility(View.GONE);
                layout.startAnimation(hideMotion);
            }
        }
    }

    public static void toggleLayoutSlideA(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SHOW_ANIM_1, ResourceIds.AnimRes.HIDE_ANIM_1);
    }

    public static void toggleLayoutSlideB(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SHOW_ANIM_2, ResourceIds.AnimRes.HIDE_ANIM_2);
    }

    /**
     * Plays SET_ANIM whatever the current visibility.
     */
    public static void playLayoutSetAnimation(LinearLayout layout, Context context) {
        AnimationSet animationSet = new AnimationSet(false);
        Animation aniSet = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.SET_ANIM);
        animationSet.addAnimation(aniSet);
        layout.startAnimation(aniSet);
    }

    /**
     * Pairs SHOW_ANIM_3 with HIDE_ANIM_4; toggleLayoutSlideC uses the reverse pairing.
     */
    public static void toggleLayoutSlideD(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SHOW_ANIM_3, ResourceIds.AnimRes.HIDE_ANIM_4);
    }

    public static void toggleLayoutSlideE(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SHOW_ANIM_5, ResourceIds.AnimRes.HIDE_ANIM_5);
    }

    public static void toggleLayoutSlideC(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SHOW_ANIM_4, ResourceIds.AnimRes.HIDE_ANIM_3);
    }
}
