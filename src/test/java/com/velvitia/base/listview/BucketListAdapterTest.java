/*
 * Checks that a BucketListAdapter row, passed back as convertView, is refreshed in place to show
 * an item added after the row was built. Row 0 is a ViewGroup whose i-th child wraps the cell for
 * item i, with three cells per row here.
 */
package com.velvitia.base.listview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BucketListAdapterTest {
    @Test
    public void recycledRowShowsEveryItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BucketListAdapter<String> adapter = new BucketListAdapter<String>(activity,
                new ArrayList<>(Arrays.asList("a", "b")), 3) {
            @Override
            protected View bindView(int position, String data, View view) {
                // Handles both cases: a null view gets a new TextView, and a reused cell is
                // relabelled.
                TextView text = view == null ? new TextView(activity) : (TextView) view;
                text.setText(data);
                return text;
            }
        };
        ViewGroup row = (ViewGroup) adapter.getView(0, null, null);
        adapter.add("c");
        assertSame(row, adapter.getView(0, row, null));
        for (int i = 0; i < 3; i++) {
            TextView cell = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
            assertEquals("abc".substring(i, i + 1), cell.getText().toString());
            // The third cell must be VISIBLE too, although row 0 was built before "c" existed.
            assertEquals(View.VISIBLE, cell.getVisibility());
        }
    }
}
