/*
 * Lets the user take a photo or pick one from the gallery, then chains child activities: crop,
 * then face-point marking, then storing the result in HistoryDatabase. Each step's result arrives
 * in onActivityResult, which starts the next step according to the request code. The last step
 * returns the face-point intent to the caller with RESULT_OK. Camera and gallery taps check
 * permissions first, and onPermissionGranted resumes the same action once it is granted.
 */
package com.evmelio.face.mixo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velvitia.base.util.DialogUtil;
import com.velvitia.base.util.FileUtils;
import com.evmelio.face.mixo.util.HistoryDatabase;
import com.evmelio.face.mixo.util.ImageFileUtils;
import com.evmelio.face.mixo.util.PrefsStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PicSelectActivity extends PermissionActivity implements
		View.OnClickListener {
	private void showErrorAndFinish(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * onActivityResult switches on the codes 0, 1, 10 and 20, so they must stay distinct; the
	 * legacy constants share their values with the first two.
	 */
	public static final int GALLERY_PICK_REQUEST = 0,
			CAMERA_CAPTURE_REQUEST = 1;
	static final int IMAGE_PICK_LEGACY_REQUEST = 0,
			IMAGE_CAPTURE_LEGACY_REQUEST = 1,
			CROP_REQUEST = 10, FACE_POINT_REQUEST = 20;
	public static final String SEL_TYPE_KEY = "sel_type";

	/**
	 * Passed to checkPermissionsFor and echoed back to onPermissionGranted, which uses them to
	 * choose camera or gallery.
	 */
	public static final int PERMISSION_CAMERA_REQUEST = 98;
	public static final int PERMISSION_GALLERY_REQUEST = 99;

	/**
	 * The crop file name comes from ImageFileUtils.md5 of the base name, so the same display name
	 * or timestamp always maps to the same crop path.
	 */
	private String buildOutputPath(String baseName) {
		String filename = ImageFileUtils.md5(baseName);
		return FileUtils.getCropFilePath(this, filename);
	}

	Uri cameraUri = null;
	/**
	 * Every capture writes to the same IMG_CAMERA.jpg in the app files folder and replaces the
	 * previous one.
	 */
	private File createCameraFile() {
		File folder = ImageFileUtils.getAppFilesDir(this);
		return new File(folder.getPath() + File.separator + "IMG_CAMERA.jpg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		applyWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_picsel);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	Uri providerUri = null;
    private void launchCamera() {
        Intent intentGetImage = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File file = createCameraFile();
        if( file == null ) { DialogUtil.showTitledResDialog(this, R.string.app_name, R.string.um_error_camera_storage); return;}
        cameraUri = Uri.fromFile(file);
        PrefsStore prefs = new PrefsStore(getApplicationContext());
        // The path is also stored in PrefsStore because onActivityResult reads it back from there;
        // a field alone would be lost if the activity were recreated while the camera app ran.
        prefs.putString("cam_lastpath", cameraUri.getPath());
        // The authority must equal the package name plus ".provider" as declared for the
        // FileProvider; the camera app gets this content uri rather than the file uri.
        providerUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        intentGetImage.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);

        List<ResolveInfo> resInfoList =
                this.getPackageManager().queryIntentActivities(intentGetImage, PackageManager.MATCH_DEFAULT_ONLY);

        // Camera apps need access to the provider uri to write the picture
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, providerUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(intentGetImage, CAMERA_CAPTURE_REQUEST);
    }

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, GALLERY_PICK_REQUEST);
	}

	private void init() {
		findViewById(R.id.picsel_tv_camera).setOnClickListener(this);
		findViewById(R.id.picsel_tv_gallery).setOnClickListener(this);
	}

	@Override
	void onPermissionGranted(int requestCode) {
		if( requestCode == PERMISSION_CAMERA_REQUEST ) {
			launchCamera();
		} else if (requestCode == PERMISSION_GALLERY_REQUEST) {
			openGallery();
		}
	}

	@Override
	void onPermissionDenied(int requestCode) {
	}

	public void startCrop(Uri uri, String imgFilename) {
		String outputPath = buildOutputPath(imgFilename);
		Intent intent = new Intent(this, CropActivity.class);
		intent.setData(uri);

		intent.putExtra("g_outpath", outputPath);
		startActivityForResult(intent, CROP_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GALLERY_PICK_REQUEST:
				if (data != null) {
					final Uri selectedImageUri = data
							.getData(); 
					startCrop(selectedImageUri, ImageFileUtils.getDisplayName(this, selectedImageUri));
				} else {
					Toast.makeText(this, "Cancelled or Unsupported image format.", Toast.LENGTH_SHORT).show();
				}
				break;

			case CAMERA_CAPTURE_REQUEST:
				PrefsStore prefs = new PrefsStore(getApplicationContext());
				String path  = prefs.getString("cam_lastpath");
				// An empty or missing stored path means the capture location is unknown, so the
				// crop step is skipped and only a toast is shown.
				if( path == null || path.length() == 0 ) { Toast.makeText(this, "Error(Get image error). Please select a different camera app.", Toast.LENGTH_SHORT).show(); break;}
				
		        cameraUri = Uri.fromFile(new File(path));
				// The capture time, formatted as year, month and day, an underscore, then hours,
				// minutes and seconds, becomes the crop base name, so each capture gets its own
				// crop path even though the camera file is reused.
				SimpleDateFormat fm = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
  				startCrop(cameraUri, fm.format(new Date()));
				break;

			case CROP_REQUEST:
				// CropActivity returns the same g_outpath key it was given, and that path is
				// passed on to FacePointActivity.
				final String resultPath = data.getStringExtra("g_outpath");
				openFacePoint(resultPath);
				break;
			case FACE_POINT_REQUEST:
				handleFacePointResult(data);
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == CROP_REQUEST) {
				// A cancelled crop may still return its output path, and any file at that path is
				// deleted.
				if (data != null) {
					final String resultPath = data.getStringExtra("g_outpath");
					FileUtils.deleteFile(resultPath);
				}
				Toast.makeText(this, "Cancelled or Unsupported image format.", Toast.LENGTH_SHORT).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openFacePoint(final String resultPath) {
		Intent intent = new Intent(this, FacePointActivity.class);
		intent.putExtra("path", resultPath);
		startActivityForResult(intent, FACE_POINT_REQUEST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picsel_tv_camera:
			if( !checkPermissionsFor(PERMISSION_CAMERA_REQUEST) ) return;
			launchCamera();
			break;

		case R.id.picsel_tv_gallery:
			if( !checkPermissionsFor(PERMISSION_GALLERY_REQUEST) ) return;
			openGallery();
			break;

		}
	}

	/**
	 * Requires a non-empty path and data_array and a non-zero width and height; missing sizes read
	 * as 0 and fail, which leaves the screen open. extra_array is passed through unchecked. On
	 * success the entry is stored with the fixed arguments 2, "" and true, the database is closed,
	 * and the incoming intent becomes the result.
	 */
	private void handleFacePointResult(Intent data) {
		final String path = data.getStringExtra("path");
		final String pointArray = data.getStringExtra("data_array");
		final int width = data.getIntExtra("width", 0);
		final int height = data.getIntExtra("height", 0);
		final String extraArray = data.getStringExtra("extra_array");

		if( path == null || path.length() == 0 || pointArray == null || pointArray.length() == 0 || width == 0 || height == 0 ) {
			Toast.makeText(this, "Error: data not found. please select photo again", Toast.LENGTH_SHORT).show();
			return;
		}
		HistoryDatabase database = new HistoryDatabase(getApplicationContext());
		database.open();
		database.insertLocal(path, pointArray, width, height, 2, "", true, extraArray);
		database.close();
		setResult(RESULT_OK, data);
		finish();
	}
    
}
