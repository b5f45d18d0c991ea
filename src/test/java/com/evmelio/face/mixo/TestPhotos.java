/*
 * Builds inputs for the screen tests: a face-like JPEG, a content Uri for a file as a gallery
 * would return one, and a wait that fails the test on timeout. write places every shape at
 * fractions of w and h, so any size gives the same layout. contentUri clears FileProvider's root
 * cache before each lookup. waitFor turns StubServer's boolean result into an assertion.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Face-like photos drawn for the tests, and a wait that runs the main looper. */
final class TestPhotos {
    /** A skin-coloured oval with eyes and a mouth on blue, written as JPEG. */
    static File write(File file, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 110, 200));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 190, 160));
        // For 120 by 160, the oval spans x 36 to 84 and y 32 to 128.
        canvas.drawOval(new RectF(w * 0.3f, h * 0.2f, w * 0.7f, h * 0.8f), paint);
        paint.setColor(Color.BLACK);
        // For 120 by 160, the eyes sit at x 50.4 and 69.6, y 67.2, with radius 3.6, scaled from
        // the width.
        canvas.drawCircle(w * 0.42f, h * 0.42f, w * 0.03f, paint);
        canvas.drawCircle(w * 0.58f, h * 0.42f, w * 0.03f, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(w * 0.43f, h * 0.62f, w * 0.57f, h * 0.66f, paint);
        // Makes any missing folders, so a path in a new test folder can be written; the file needs
        // a parent folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90; the try block closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The app's FileProvider Uri of file, as a gallery hands a content Uri. FileProvider keeps the
     * roots it read in a static map, while each test gets new folders: that map is emptied first.
     */
    static Uri contentUri(Context context, File file) throws ReflectiveOperationException {
        forgetFileProviderRoots();
        // The authority must match a provider declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.evmelio.face.mixo.provider", file);
    }

    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reaches FileProvider's private static cache by reflection; if the library has no field
        // of that name, this throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A false from StubServer.waitFor, after its 10 s, fails the test with "timed out".
        assertTrue("timed out", StubServer.waitFor(condition));
    }
}
