/*
 * Tests of the photo picker's flow. Gallery sends an ACTION_PICK, and the returned content Uri is
 * passed to CropActivity with an output path under a hex key. A successful crop opens
 * FacePointActivity on the cropped file, and the face points that come back are stored in
 * HistoryDatabase before the picker returns the path and finishes. The helpers keep one picker's
 * ShadowActivity per test, take intents from its for-result queue and feed results back with
 * receiveResult. Other tests cover a cancelled second crop and the camera's FileProvider Uri.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.evmelio.face.mixo.util.HistoryDatabase;
import com.velvitia.base.util.FileUtils;

import org.junit.Before;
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
public class PicSelectActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PicSelectActivity picker;
    /**
     * The picker's shadow, used to read the requests it starts and to hand results back to it.
     */
    private ShadowActivity shadow;

    @Before
    public void start() {
        picker = Robolectric.buildActivity(PicSelectActivity.class).setup().get();
        shadow = shadowOf(picker);
    }

    /** "Gallery", then the gallery's answer: a content Uri to face.jpg. Returns the crop request. */
    private Intent pickFromGallery() throws Exception {
        picker.findViewById(R.id.picsel_tv_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A 400x300 photo, so a crop that keeps the photo's shape is 4:3.
        File photo = TestPhotos.write(new File(context.getFilesDir(), "face.jpg"), 400, 300);
        // The gallery answers with a content Uri, as on a device, rather than with a file path.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestPhotos.contentUri(context, photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** Runs the crop screen on the request and hands its result back to the picker. */
    private void crop(Intent request, int button) throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request).setup().get();
        // The crop screen loads its image in the background, and busy clears once the screen is
        // ready for the buttons.
        TestPhotos.waitFor(() -> !crop.busy);
        crop.findViewById(button).performClick();
        TestPhotos.waitFor(crop::isFinishing);
        // Passes the crop's own result code and intent on, so the picker reacts as it would to a
        // real crop.
        shadow.receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void aGalleryPhotoIsCroppedToItsMd5PathAndOpensTheFacePoints() throws Exception {
        Intent request = pickFromGallery();
        // The key is a fixed hex string, so this check pins both the crop folder layout and the
        // key the picker derives for this photo.
        String cropPath = FileUtils.getCropFilePath(context, "4f116d74fe03f003ff428eb20ffb9a10");
        assertEquals(cropPath, request.getStringExtra("g_outpath"));
        // The crop request keeps the gallery's content Uri rather than a copied file.
        assertEquals("content", request.getData().getScheme());

        crop(request, R.id.crop_tv_ok);

        Bitmap cropped = BitmapFactory.decodeFile(cropPath);
        // No face is found by the stand-in, so the frame is the middle 60%: 4:3 like the photo,
        // with the face's skin where the blue ground would be in the whole photo.
        assertEquals(4 / 3f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        // Samples a point in the middle column, 30% of the way down the crop; for a 240x180 crop
        // that point is (120, 54).
        int middle = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() * 3 / 10);
        // Bright red with low blue means skin rather than the blue ground.
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 190);
        Intent points = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FacePointActivity.class.getName(), points.getComponent().getClassName());
        assertEquals(cropPath, points.getStringExtra("path"));
    }

    @Test
    public void theFacePointsAreStoredInTheHistoryAndReturned() throws Exception {
        Intent request = pickFromGallery();
        String cropPath = request.getStringExtra("g_outpath");
        // Skips the crop screen, since answering with just the output path is enough to move on to
        // the face points.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("g_outpath", cropPath));
        Intent points = shadow.getNextStartedActivityForResult().intent;

        // The face points screen's answer: the coordinates, the image size and the extra values.
        Intent result = new Intent().putExtra("path", cropPath).putExtra("data_array", "1,2,3,4")
                .putExtra("width", 240).putExtra("height", 180).putExtra("extra_array", "12.5,11.5");
        shadow.receiveResult(points, Activity.RESULT_OK, result);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(cropPath, shadow.getResultIntent().getStringExtra("path"));
        HistoryDatabase db = new HistoryDatabase(context);
        db.open();
        // Each asserted column matches an extra: index 3 holds data_array, index 4 the width and
        // index 8 extra_array.
        Cursor c = db.queryLocal(cropPath, 2);
        assertTrue(c.moveToFirst());
        assertEquals("1,2,3,4", c.getString(3));
        assertEquals(240, c.getInt(4));
        assertEquals("12.5,11.5", c.getString(8));
        c.close();
        db.close();
    }

    @Test
    public void cancellingACropOfTheSamePhotoKeepsItsEarlierCrop() throws Exception {
        crop(pickFromGallery(), R.id.crop_tv_ok);
        // The first crop succeeded, so its face points request is consumed here to leave the queue
        // empty.
        assertNotNull(shadow.getNextStartedActivityForResult());
        Intent again = pickFromGallery();
        File earlier = new File(again.getStringExtra("g_outpath"));
        // The first crop's file size, kept to show that the cancelled crop left the file
        // unchanged.
        long length = earlier.length();

        crop(again, R.id.crop_tv_cancel);

        assertEquals(length, earlier.length());
        assertNull(shadow.getNextStartedActivityForResult());
        // After a cancel nothing new is started, and the picker stays open for another choice.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void theCameraGetsAProviderUriForTheCameraFile() throws Exception {
        TestPhotos.forgetFileProviderRoots();
        picker.findViewById(R.id.picsel_tv_camera).performClick();

        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to a FileProvider content Uri under the app's authority rather than to
        // a file Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evmelio.face.mixo.provider", output.getAuthority());
        assertEquals("IMG_CAMERA.jpg", output.getLastPathSegment());
        // The provider serves that Uri from the camera file.
        File cameraFile = TestPhotos.write(new File(context.getExternalFilesDir(null), "IMG_CAMERA.jpg"), 40, 30);
        // Opening the Uri through the content resolver proves that the provider maps it to the
        // file in the external files folder.
        try (ParcelFileDescriptor served = context.getContentResolver().openFileDescriptor(output, "r")) {
            assertEquals(cameraFile.length(), served.getStatSize());
        }
    }
}
