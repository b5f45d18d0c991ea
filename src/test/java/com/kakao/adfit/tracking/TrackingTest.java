/*
 * Covers the AdFit tracking helpers under Robolectric, where main-looper time moves only through
 * idle and idleFor. The tests check the viewability tracker's single callback after its duration,
 * the uncovered ratio of a partly covered view, log forwarding and cookies. They also check
 * ratio-keeping measurement and resumed-activity tracking. show places views in a fresh layout,
 * gives the window focus and runs the looper, so the views are attached and laid out before any
 * tracker looks at them.
 */
package com.kakao.adfit.tracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Each test gets a created, started and resumed activity as a field.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    private View show(View... views) {
        FrameLayout root = new FrameLayout(activity);
        for (View view : views) {
            // Every view is 300 by 100 and placed at the same top-left corner, so later views
            // overlap the first.
            root.addView(view, new FrameLayout.LayoutParams(300, 100));
        }
        activity.setContentView(root);
        controller.windowFocusChanged(true);
        shadowOf(getMainLooper()).idle();
        return views[0];
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void viewabilityTrackerReportsOnceAfterTheDuration() {
        int[] reports = {0};
        ViewabilityTracker tracker = new ViewabilityTracker.Builder("ad", show(new View(activity)))
                .onViewable(() -> {
                    reports[0]++;
                    return Unit.INSTANCE;
                }).build();
        tracker.start();
        // Nothing fires after 999 ms; 1 ms more does it, so the callback comes at 1000 ms of
        // looper time.
        idle(999);
        assertEquals(0, reports[0]);
        idle(1);
        assertEquals(1, reports[0]);
        // A further 5 s brings no second report.
        idle(5000);
        assertEquals(1, reports[0]);
    }

    @Test
    public void viewableTrackerTellsObserversTheUncoveredRatio() {
        View overlay = new View(activity);
        View view = show(new View(activity), overlay);
        // The 75 by 100 overlay covers the left quarter of the 300-wide view, leaving 225 of 300
        // visible, a ratio of 0.75.
        overlay.setLayoutParams(new FrameLayout.LayoutParams(75, 100));
        // Idled so the overlay's new size is laid out before the tracker measures.
        idle(0);
        ViewableTracker tracker = new ViewableTracker("ad", view, 0.5f, 0f, 500L);
        List<Float> ratios = new ArrayList<>();
        tracker.setEnabled(true);
        tracker.observeViewableRatio(ratio -> {
            ratios.add(ratio);
            return Unit.INSTANCE;
        });
        // The first ratio arrives only after the looper runs.
        idle(0);
        assertEquals(0.75f, ratios.get(0), 0.001f);
    }

    @Test
    public void adLogHandsMessagesToErrorReporter() {
        AdLog.warning("slow");
        // The message is logged under the tag ErrorReporter with a WARNING: prefix.
        assertEquals("WARNING: slow", ShadowLog.getLogsForTag("ErrorReporter").get(0).msg);
    }

    @Test
    public void cookieHelperSetsAndReadsACookie() {
        CookieHelper.INSTANCE.setCookie("https://ads.test/", "id=7");
        assertEquals("id=7", CookieHelper.INSTANCE.getCookie("https://ads.test/"));
    }

    @Test
    public void aspectRatioMeasurerKeepsTheRatio() {
        View view = new View(activity);
        // Ratio 2 makes the width twice the height: 200 wide gives 100 high, and an 80 high cap
        // gives 160 wide.
        AspectRatioMeasurer measurer = new AspectRatioMeasurer(view, 2f);
        show(view);
        measurer.onMeasure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(100, View.MeasureSpec.getSize(measurer.getMeasuredHeight()));
        measurer.onMeasure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.AT_MOST));
        assertEquals(160, View.MeasureSpec.getSize(measurer.getMeasuredWidth()));
        // A height cap holds where the parent leaves the height unspecified, as in a scroll view.
        measurer.setMaxSize(0, 80);
        measurer.onMeasure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, View.MeasureSpec.getSize(measurer.getMeasuredHeight()));
    }

    @Test
    public void activityTrackerKnowsAResumedActivity() {
        // init registers with the application, so activities built afterwards are tracked.
        ActivityTracker.INSTANCE.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityTracker.INSTANCE.getHasResumedActivity());
        second.pause();
        // The field's activity was resumed before init, and the false after this pause shows that
        // it is not counted.
        assertFalse(ActivityTracker.INSTANCE.getHasResumedActivity());
    }
}
