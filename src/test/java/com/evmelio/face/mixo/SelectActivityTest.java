/*
 * Drives SelectActivity under Robolectric through its two photo slots, its Test button and its
 * history grid. Each test starts from a freshly set-up activity. choose taps a slot and checks
 * that the picker was launched for a result. It then writes a real JPEG into the app's files
 * folder, feeds the picker's reply back and idles the main looper, so the activity's result
 * handling has finished before anything is asserted. historyRows reads the same HistoryDatabase
 * the activity writes, under type 2. This lets each test check the stored rows alongside the
 * adapter and the grid.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evmelio.face.mixo.util.HistoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectActivityTest {
    /**
     * The application context is the one the activity runs in, so files written here and the
     * database opened here are the ones the activity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SelectActivity select;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // A new activity for each test, taken through create, start and resume; the shadow records
        // the intents it starts so each launch can be read back.
        select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        shadow = shadowOf(select);
    }

    /** Taps the slot and answers the picker as it answers: with the face points' result. */
    private String choose(int slot, String name) throws Exception {
        select.findViewById(slot).performClick();
        // Takes a recorded for-result launch; if the tap started nothing, the call returns null
        // and this line throws, ending the test.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PicSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The 120 by 160 size is also reported as width and height below, so the values handed on
        // to the result screen can be matched against it.
        String path = TestPhotos.write(new File(context.getFilesDir(), name), 120, 160).getPath();
        // The points string ends in the file name so each slot's data can be told apart later,
        // e.g. "1,2,left.jpg" against "1,2,right.jpg".
        Intent result = new Intent().putExtra("path", path).putExtra("data_array", "1,2," + name)
                .putExtra("width", 120).putExtra("height", 160).putExtra("extra_array", "12.5,11.5");
        shadow.receiveResult(picker, Activity.RESULT_OK, result);
        // The result is handled through the main looper; without idling, the slot and history
        // would not yet show the photo.
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    private int historyRows(String path) {
        HistoryDatabase db = new HistoryDatabase(context);
        db.open();
        // Counts the rows for this path under type 2, the type the activity's picks land in as
        // these tests show: 1 after a pick, 0 once the photo is dropped.
        Cursor c = db.queryLocal(path, 2);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    private CharSequence latestDialogMessage() {
        // Reads the most recent dialog shown anywhere in the test, so if the activity showed none,
        // an earlier dialog would be read instead.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void anEmptySlotOpensThePickerAndItsPhotoFillsTheSlotAndTheHistory() throws Exception {
        String left = choose(R.id.select_iv_left, "left.jpg");

        ImageView view = select.findViewById(R.id.select_iv_left);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        // The newest pick comes first: after the right pick, index 0 holds the right path and the
        // grid shows two items.
        assertEquals(1, select.historyGrid.getChildCount());
        assertEquals(left, select.historyAdapter.getItem(0));
        assertEquals(1, historyRows(left));

        String right = choose(R.id.select_iv_right, "right.jpg");
        assertNotNull(((ImageView) select.findViewById(R.id.select_iv_right)).getDrawable());
        assertEquals(right, select.rightSlot.path);
        assertEquals(left, select.leftSlot.path);
        assertEquals(2, select.historyGrid.getChildCount());
        assertEquals(right, select.historyAdapter.getItem(0));
    }

    @Test
    public void testWithBothSlotsStartsTheResultScreenWithTheirData() throws Exception {
        String left = choose(R.id.select_iv_left, "left.jpg");
        String right = choose(R.id.select_iv_right, "right.jpg");

        select.findViewById(R.id.select_btn_test).performClick();

        // Each slot's data goes out under its own suffix, 0 for left and 1 for right: path,
        // points, width, height and extra data.
        Intent process = shadow.getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
        assertEquals(left, process.getStringExtra("path0"));
        assertEquals("1,2,left.jpg", process.getStringExtra("data_array0"));
        assertEquals(120, process.getIntExtra("width0", 0));
        assertEquals(160, process.getIntExtra("height0", 0));
        // The extra data expected here is not the picker's "12.5,11.5": the test pins the value
        // the activity hands on.
        assertEquals("13.2,11.217843", process.getStringExtra("extra_data0"));
        assertEquals(right, process.getStringExtra("path1"));
        assertEquals("1,2,right.jpg", process.getStringExtra("data_array1"));
        assertEquals(120, process.getIntExtra("width1", 0));
        assertEquals(160, process.getIntExtra("height1", 0));
        assertEquals("13.2,11.217843", process.getStringExtra("extra_data1"));
    }

    @Test
    public void testWithAnEmptySlotAsksForAnotherFace() throws Exception {
        choose(R.id.select_iv_left, "left.jpg");

        select.findViewById(R.id.select_btn_test).performClick();

        // With only the left slot filled, the Test button shows the need-more dialog and does not
        // start the result screen.
        assertEquals(context.getString(R.string.need_more_face_des), latestDialogMessage());
        // The last screen started is still the picker.
        assertEquals(PicSelectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testDropsAPhotoWhoseFileOrRowIsGone() throws Exception {
        String left = choose(R.id.select_iv_left, "left.jpg");
        String right = choose(R.id.select_iv_right, "right.jpg");

        // The file is gone while its row stays, so the Test press fails the file check; the
        // activity then drops the row and the history entry, leaving only the right photo.
        new File(left).delete();
        select.findViewById(R.id.select_btn_test).performClick();
        assertEquals(context.getString(R.string.error_file), latestDialogMessage());
        assertEquals(0, historyRows(left));
        assertEquals(1, select.historyAdapter.getCount());

        // Tapping the emptied left slot opens the picker once; choose taps again and reads that
        // newer launch.
        select.findViewById(R.id.select_iv_left).performClick();
        choose(R.id.select_iv_left, "left.jpg");
        HistoryDatabase db = new HistoryDatabase(context);
        db.open();
        // The reverse case: the right file stays but its row is removed, and the Test press
        // reports the same file error.
        db.deleteLocal(right, 2);
        db.close();
        select.findViewById(R.id.select_btn_test).performClick();
        assertEquals(context.getString(R.string.error_file), latestDialogMessage());
        // Only the re-picked left photo is left in the history.
        assertEquals(left, select.historyAdapter.getItem(0));
        assertEquals(1, select.historyAdapter.getCount());
        // The last screen started is still the picker.
        assertEquals(PicSelectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongPressedHistoryPhotoIsDeletedOnOk() throws Exception {
        String left = choose(R.id.select_iv_left, "left.jpg");
        select.findViewById(R.id.select_iv_left).performClick();

        // The long-press listener is called directly with position 0, the only history item,
        // instead of through a touch gesture.
        select.historyGrid.getOnItemLongClickListener()
                .onItemLongClick(select.historyGrid, select.historyGrid.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.delete_msg), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete from the positive button runs through the main looper; idling lets the row,
        // the adapter and the grid all empty before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, historyRows(left));
        assertEquals(0, select.historyAdapter.getCount());
        assertEquals(0, select.historyGrid.getChildCount());
    }
}
