/*
 * Checks two ImageUtil paths on files in the app's files directory. loadBitmap must apply an EXIF
 * 270-degree turn while scaling to a requested width, and downloadBitmap must leave no file
 * descriptor open. NATIVE graphics mode gives real JPEG and PNG encoding and decoding.
 */
package com.velvitia.base.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
    @Test
    public void aPhotoTurned270DecodesAtLeastAsWideAsAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getFilesDir(), "turned.jpg").getPath();
        assertTrue(ImageUtil.saveJpeg(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), path, 90));
        ExifInterface exif = new ExifInterface(path);
        // The pixels stay 400 by 200; saveAttributes rewrites the file with the new tag, so any
        // turn in the result must come from loadBitmap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();

        Bitmap bitmap = ImageUtil.loadBitmap(context, path, 150);
        // Once turned, the image is 200 wide and 400 tall; scaling to width 150 multiplies by
        // 0.75, which gives a height of 300.
        assertEquals(150, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void downloadBitmapClosesTheStreamsItOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "remote.png");
        assertTrue(ImageUtil.saveBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), image.getPath(), 100, Bitmap.CompressFormat.PNG));
        // A first call loads the classes the download needs; the second shows what a call leaves open.
        assertNotNull(ImageUtil.downloadBitmap(context, image.toURI().toString(), 10));
        // On Linux, /proc/self/fd has one entry per open descriptor of this process, so its length
        // counts them.
        int open = new File("/proc/self/fd").list().length;
        assertNotNull(ImageUtil.downloadBitmap(context, image.toURI().toString(), 10));
        assertTrue(new File("/proc/self/fd").list().length <= open);
    }
}
