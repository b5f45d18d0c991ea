/*
 * Runs CropActivity on a content Uri for a photo. One test uses a file that never exists and
 * checks that the activity cancels without writing an output. The other loads a real photo, then
 * removes the photo view and attaches it again, and checks that it still draws.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Test
    public void aPhotoThatCannotBeReadCancelsWithNoPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is never written, so reading the photo must fail.
        File missing = new File(context.getFilesDir(), "missing.jpg");
        String out = new File(context.getFilesDir(), "crop_out").getPath();
        Intent intent = new Intent(context, CropActivity.class)
                .setData(TestPhotos.contentUri(context, missing)).putExtra("g_outpath", out);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The load finishes after setup returns, so the test polls until the activity closes.
        TestPhotos.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        // No file at g_outpath shows that nothing was written before cancelling.
        assertFalse(new File(out).exists());
    }

    @Test
    public void theCropViewStillDrawsAfterItIsDetachedAndAttachedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = TestPhotos.write(new File(context.getFilesDir(), "face.jpg"), 480, 640);
        Intent intent = new Intent(context, CropActivity.class).setData(TestPhotos.contentUri(context, photo))
                .putExtra("g_outpath", new File(context.getFilesDir(), "crop_out").getPath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // busy turning false means the photo has loaded and the view is ready.
        TestPhotos.waitFor(() -> !activity.busy);

        View photoView = activity.findViewById(R.id.crop_photo);
        ViewGroup parent = (ViewGroup) photoView.getParent();
        // Removing the view and adding it back detaches it from the window and attaches it again.
        parent.removeView(photoView);
        parent.addView(photoView, 0);
        // Runs anything posted on attach before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        // There is no assertion: the test passes if drawing does not throw.
        photoView.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
    }
}
