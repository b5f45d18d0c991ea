/*
 * Shows or hides a LinearLayout by switching its visibility and playing an enter or exit animation
 * from ResourceIds.AnimRes. Each toggle helper passes one show and one hide animation id to
 * animateLayoutVisibility, which acts only when the layout is not already in the requested state.
 * Repeated calls therefore do not restart an animation. playLayoutSetAnimation plays ZOOM_IN and
 * leaves visibility alone.
 */
package com.velvitia.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class LinearLayoutAnim {
    private static void animateLayoutVisibility(LinearLayout layout, Context context, boolean show, int showAnim, int hideAnim) {
        if (show) {
            // Only GONE counts as hidden here, so an INVISIBLE layout stays invisible and no
            // animation plays; ViewAnim also accepts INVISIBLE.
            if (layout.getVisibility() == View.GONE) {
                Animation showMotion = AnimationUtils.loadAnimation(context, showAnim);
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(showMotion);
            }
        } else {
            if (layout.getVisibility() == View.VISIBLE) {
                Animation hideMotion = AnimationUtils.loadAnimation(context, hideAnim);
                // The visibility becomes GONE before the exit animation starts. getVisibility
                // already reports GONE while the animation runs, so an immediate show call will
                // act on the layout.
                layout.setVisibility(View.GONE);
                layout.startAnimation(hideMotion);
            }
        }
    }

    public static void toggleLayoutSlideBottom(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SLIDE_IN_BOTTOM, ResourceIds.AnimRes.SLIDE_OUT_BOTTOM);
    }

    public static void toggleLayoutSlideLeft(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.LEFT_IN, ResourceIds.AnimRes.LEFT_OUT);
    }

    /**
     * Plays ZOOM_IN whatever the current visibility.
     */
    public static void playLayoutSetAnimation(LinearLayout layout, Context context) {
        AnimationSet animationSet = new AnimationSet(false);
        Animation aniSet = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.ZOOM_IN);
        animationSet.addAnimation(aniSet);
        layout.startAnimation(aniSet);
    }

    /**
     * Pairs ANIM_LEFT_IN with SLIDE_OUT_TOP.
     */
    public static void toggleLayoutLeftInTopOut(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.ANIM_LEFT_IN, ResourceIds.AnimRes.SLIDE_OUT_TOP);
    }

    public static void toggleLayoutFade(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.FADE_IN, ResourceIds.AnimRes.FADE_OUT);
    }

    public static void toggleLayoutTopInRightOut(LinearLayout layout, Context context, boolean show) {
        animateLayoutVisibility(layout, context, show, ResourceIds.AnimRes.SLIDE_IN_TOP, ResourceIds.AnimRes.ANIM_RIGHT_OUT);
    }
}
