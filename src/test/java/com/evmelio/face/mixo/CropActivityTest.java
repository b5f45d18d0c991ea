package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    private CropActivity start(Uri uri, String out) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CropActivity.class).setData(uri).putExtra("g_outpath", out);
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    @Test
    public void okWritesTheCropAroundTheMiddleToTheGivenPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = TestPhotos.write(new File(context.getFilesDir(), "face.jpg"), 400, 300);
        String out = new File(context.getFilesDir(), "crop_out").getPath();
        CropActivity activity = start(TestPhotos.contentUri(context, photo), out);
        TestPhotos.waitFor(() -> !activity.busy);

        activity.findViewById(R.id.crop_tv_ok).performClick();
        TestPhotos.waitFor(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(out, shadow.getResultIntent().getStringExtra("g_outpath"));
        Bitmap crop = BitmapFactory.decodeFile(out);
        // No face is found by the stand-in, so the frame is the middle 60%: 4:3 like the photo,
        // with the face's skin in the middle and the blue ground gone from the corners.
        assertEquals(4 / 3f, crop.getWidth() / (float) crop.getHeight(), 0.02f);
        int middle = crop.getPixel(crop.getWidth() / 2, crop.getHeight() * 3 / 10);
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 190);
    }

    @Test
    public void aPhotoThatCannotBeReadCancelsWithThePath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File missing = new File(context.getFilesDir(), "missing.jpg");
        String out = new File(context.getFilesDir(), "crop_out").getPath();
        CropActivity activity = start(TestPhotos.contentUri(context, missing), out);
        TestPhotos.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(out, shadowOf(activity).getResultIntent().getStringExtra("g_outpath"));
        assertFalse(new File(out).exists());
    }
}
