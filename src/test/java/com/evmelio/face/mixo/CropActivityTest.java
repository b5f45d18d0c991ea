package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
        File missing = new File(context.getFilesDir(), "missing.jpg");
        String out = new File(context.getFilesDir(), "crop_out").getPath();
        Intent intent = new Intent(context, CropActivity.class)
                .setData(TestPhotos.contentUri(context, missing)).putExtra("g_outpath", out);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        TestPhotos.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(new File(out).exists());
    }
}
