/*
 * Shows or hides any View with an animation from ResourceIds.AnimRes, using the same toggle
 * pattern as LinearLayoutAnim but treating both GONE and INVISIBLE as hidden. Each toggle passes a
 * show and a hide animation id to animateViewVisibility, which does nothing when the view is
 * already in the requested state. playViewFadeOut and playViewSetAnimation only start an animation
 * and leave visibility alone.
 */
package com.velvitia.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

public class ViewAnim {
    /**
     * Starts FADE_AWAY only on a VISIBLE view. Visibility itself is not changed here.
     */
    public static void playViewFadeOut(View view, Context context) {
        if (view.getVisibility() == View.VISIBLE) {
            Animation hideMotion = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.FADE_AWAY);
            view.startAnimation(hideMotion);
        }
    }

    private static void animateViewVisibility(View view, Context context, boolean show, int showAnim, int hideAnim) {
        if (show) {
            // Example: an INVISIBLE view with show true becomes VISIBLE and plays showAnim. A view
            // that is already VISIBLE is left alone, so calling show twice animates once.
            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                Animation showMotion = AnimationUtils.loadAnimation(context, showAnim);
                view.setVisibility(View.VISIBLE);
                view.startAnimation(showMotion);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation hideMotion = AnimationUtils.loadAnimation(context, hideAnim);
                // Hiding always ends in GONE, never INVISIBLE, so the view stops taking layout
                // space. A view that is already INVISIBLE gets no hide animation, because only
                // VISIBLE is checked.
                view.setVisibility(View.GONE);
                view.startAnimation(hideMotion);
            }
        }
    }

    public static void toggleViewSlideBottom(View view, Context context, boolean show) {
        animateViewVisibility(view, context, show, ResourceIds.AnimRes.SLIDE_IN_BOTTOM, ResourceIds.AnimRes.SLIDE_OUT_BOTTOM);
    }

    public static void toggleViewSlideLeft(View view, Context context, boolean show) {
        animateViewVisibility(view, context, show, ResourceIds.AnimRes.LEFT_IN, ResourceIds.AnimRes.LEFT_OUT);
    }

    /**
     * Plays ZOOM_IN regardless of visibility.
     */
    public static void playViewSetAnimation(View view, Context context) {
        AnimationSet animationSet = new AnimationSet(false);
        Animation aniSet = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.ZOOM_IN);
        animationSet.addAnimation(aniSet);
        view.startAnimation(aniSet);
    }

    /**
     * Pairs ANIM_LEFT_IN with SLIDE_OUT_TOP.
     */
    public static void toggleViewLeftInTopOut(View view, Context context, boolean show) {
        animateViewVisibility(view,context, show, ResourceIds.AnimRes.ANIM_LEFT_IN, ResourceIds.AnimRes.SLIDE_OUT_TOP);
    }

    public static void toggleViewFade(View view, Context context, boolean show) {
        animateViewVisibility(view,context, show, ResourceIds.AnimRes.FADE_IN, ResourceIds.AnimRes.FADE_OUT);
    }

    public static void toggleViewTopInRightOut(View view, Context context, boolean show) {
        animateViewVisibility(view, context, show, ResourceIds.AnimRes.SLIDE_IN_TOP, ResourceIds.AnimRes.ANIM_RIGHT_OUT);
    }
}
