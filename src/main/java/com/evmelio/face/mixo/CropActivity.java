/*
 * Reads the photo Uri and output path from the intent, measures the photo's upright size, and has
 * Glide decode it to fit the screen. A copy goes to HPhotoView, which places the crop frame after
 * looking for a face. OK then asks HPhotoView to write the crop asynchronously and finishes with
 * the result. The busy flag blocks OK from creation until face detection ends, and again from the
 * first OK on, so a double tap cannot start two saves.
 */
package com.evmelio.face.mixo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.velvitia.base.util.ImageUtil;
import com.evmelio.face.mixo.fragment.HPhotoView;
import com.evmelio.face.mixo.util.AppState;

import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen. In: the photo's Uri as the intent data and the output path as "g_outpath".
 * Out: RESULT_OK with "g_outpath" once the crop is written there; RESULT_CANCELED with the same
 * extra when saving the crop failed, so the caller can delete what was left there, and with no
 * extra on Cancel or when the photo cannot be loaded, where nothing was written.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String EXTRA_OUTPUT_PATH = "g_outpath";

	Uri uri = null;
	String outputPath = null;
	HPhotoView photoView = null;
	/**
	 * True until the photo is shown and while the crop is saved; OK does nothing then.
	 */
	boolean busy = true;
	/**
	 * Made once from the creation time, so Glide's caches keep this screen's decodes apart from
	 * earlier ones of the same Uri; the save is handed the same key.
	 */
	Key signatureKey = new ObjectKey(String.valueOf(System.currentTimeMillis()));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop);

		findViewById(R.id.crop_tv_cancel).setOnClickListener(this);
		findViewById(R.id.crop_tv_ok).setOnClickListener(this);
		photoView = findViewById(R.id.crop_photo);

		uri = getIntent().getData();
		outputPath = getIntent().getStringExtra(EXTRA_OUTPUT_PATH);
		// Either input missing takes the error path, which returns RESULT_CANCELED with no extra.
		if (uri == null || outputPath == null) {
			showErrorAndFinish();
		} else {
			loadImage();
		}
	}

	private void showErrorAndFinish() {
		Toast.makeText(this, "Error : could not load image", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void finishWith(int resultCode) {
		Intent data = new Intent();
		data.putExtra(EXTRA_OUTPUT_PATH, outputPath);
		setResult(resultCode, data);
		finish();
	}

	/**
	 * The photo's size as Glide turns it upright: the stored size, with the sides swapped when
	 * EXIF turns it a quarter (orientations 5 to 8).
	 */
	private Point readOriginalSize() throws IOException {
		// Reading the bounds consumes the stream, so a second stream is opened for the EXIF data.
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.Options opt = ImageUtil.getImageBoundsFromStream(in);
		in.close();
		in = getContentResolver().openInputStream(uri);
		int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		in.close();
		// For example, a photo stored as 4000 x 3000 with orientation 6 comes back as 3000 x 4000.
		if (orientation >= ExifInterface.ORIENTATION_TRANSPOSE) {
			return new Point(opt.outHeight, opt.outWidth);
		}
		return new Point(opt.outWidth, opt.outHeight);
	}

	/**
	 * Shows the photo fitted to the screen and puts the crop frame around the face found in it.
	 */
	private void loadImage() {
		final Point originalSize;
		try {
			originalSize = readOriginalSize();
		} catch (IOException e) {
			showErrorAndFinish();
			return;
		}
		// Also records the display height in AppState; with FIT_CENTER, Glide shrinks the photo to
		// lie inside this size and keeps its aspect ratio.
		ImageUtil.ImageSize size = AppState.computeTargetSize(this);
		Glide.with(this).asBitmap()
				.format(DecodeFormat.PREFER_ARGB_8888)
				.downsample(DownsampleStrategy.FIT_CENTER)
				.signature(signatureKey)
				.load(uri)
				.into(new CustomTarget<Bitmap>(size.width, size.height) {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						// HPhotoView recycles the bitmap it is given, so it gets a copy of Glide's.
						photoView.setBitmap(resource.copy(Bitmap.Config.ARGB_8888, false), 0, 0);
						photoView.setOriginalSize(originalSize);
						photoView.setCurrentMode(1);
						photoView.fitMatrix();
						photoView.detectFaces(CropActivity.this, new HPhotoView.OnFaceDetectListener() {
							@Override
							public void onComplete(boolean detected) {
								// Cleared whether or not a face was found, so OK works even when
								// detection found none.
								busy = false;
								photoView.refresh();
							}
						});
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						// Decoding failed, so the screen closes the same way as when the photo's
						// size could not be read.
						showErrorAndFinish();
					}
				});
	}

	private void saveCrop() {
		if (busy) {
			return;
		}
		// Set before the asynchronous save starts and not cleared again, since the screen finishes
		// when the save reports back.
		busy = true;
		photoView.saveCroppedAsync(this, uri, signatureKey, outputPath, new HPhotoView.OnSaveListener() {
			@Override
			public void onComplete(boolean saved) {
				finishWith(saved ? RESULT_OK : RESULT_CANCELED);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_tv_ok:
			saveCrop();
			break;
		case R.id.crop_tv_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
