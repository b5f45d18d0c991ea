/*
 * Checks that the ten toggle helpers of ViewAnim and LinearLayoutAnim set GONE or VISIBLE as asked
 * and attach an animation. It also checks that the play helpers attach one without hiding the
 * view. The Toggle interface lets all ten helpers run through one loop as method references.
 */
package com.velvitia.base.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimTest {
    interface Toggle {
        void run(LinearLayout layout, Context context, boolean show);
    }

    @Test
    public void everyHelperPlaysItsAnimationAndLeavesItsVisibility() {
        Context context = RuntimeEnvironment.getApplication();
        Toggle[] toggles = {ViewAnim::toggleViewSlideBottom, ViewAnim::toggleViewSlideLeft, ViewAnim::toggleViewTopInRightOut,
                ViewAnim::toggleViewLeftInTopOut, ViewAnim::toggleViewFade, LinearLayoutAnim::toggleLayoutSlideBottom,
                LinearLayoutAnim::toggleLayoutSlideLeft, LinearLayoutAnim::toggleLayoutTopInRightOut,
                LinearLayoutAnim::toggleLayoutLeftInTopOut, LinearLayoutAnim::toggleLayoutFade};
        for (Toggle toggle : toggles) {
            LinearLayout layout = new LinearLayout(context);
            // Starting GONE shows that the VISIBLE state afterwards comes from the helper.
            layout.setVisibility(View.GONE);
            toggle.run(layout, context, true);
            assertEquals(View.VISIBLE, layout.getVisibility());
            assertNotNull(layout.getAnimation());
            // Cleared so that the next check sees the hide animation.
            layout.clearAnimation();
            toggle.run(layout, context, false);
            // Checked right after the call, so the helper must set GONE without waiting for its
            // animation to end.
            assertEquals(View.GONE, layout.getVisibility());
            assertNotNull(layout.getAnimation());
        }

        // A new view starts VISIBLE and must still be VISIBLE after all three play helpers, the
        // fade-out included.
        LinearLayout shown = new LinearLayout(context);
        ViewAnim.playViewFadeOut(shown, context);
        assertNotNull(shown.getAnimation());
        shown.clearAnimation();
        ViewAnim.playViewSetAnimation(shown, context);
        assertNotNull(shown.getAnimation());
        shown.clearAnimation();
        LinearLayoutAnim.playLayoutSetAnimation(shown, context);
        assertNotNull(shown.getAnimation());
        assertEquals(View.VISIBLE, shown.getVisibility());
    }
}
