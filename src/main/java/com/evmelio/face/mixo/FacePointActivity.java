/*
 * Lets the user place and adjust facial contour points on a photo over several edit modes, then
 * returns the points to the caller. onCreate reads the image path, sets up banner ads and calls
 * init, which shows a progress panel and starts loading the bitmap through Glide. Once loaded, the
 * bitmap is scaled, shown and passed to ML Kit face detection, whose contour (or a built-in
 * default shape) becomes the editable face. The busy flag, set while progress is visible, blocks
 * button clicks until detection finishes. Cancel and OK move between the image view's modes, and
 * when advanceEditStep reports no step left, returnResult packs the coordinates into the result
 * Intent.
 */
package com.evmelio.face.mixo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.velvitia.base.faceinfo.FaceShape;
import com.velvitia.base.faceinfo.FaceShape2;
import com.velvitia.base.textview.AutoResizeTextView;
import com.velvitia.base.util.ImageUtil;
import com.evmelio.face.mixo.faceinfo.FaceContourUtils;
import com.evmelio.face.mixo.facepoint.FacePointHitListener;
import com.evmelio.face.mixo.facepoint.FacePointImageView;
import com.evmelio.face.mixo.facepoint.TouchPadListener;
import com.evmelio.face.mixo.facepoint.TouchPadView;
import com.evmelio.face.mixo.util.AdConfig;
import com.evmelio.face.mixo.util.AdLoader;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.BannerAdManager;
import com.evmelio.face.mixo.util.ImageScaler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FacePointActivity extends PermissionActivity implements View.OnClickListener, TouchPadListener, FacePointHitListener {
	
	/**
	 * Input key for the image path; EXTRA_IMAGE_PATH has the same value, so the result Intent
	 * returns the path under the key the caller sent it with.
	 */
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_DATA_ARRAY = "data_array";
	public static final String EXTRA_IMAGE_PATH = "path";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_EXTRA_ARRAY = "extra_array";
	String path = null;
	FacePointImageView faceImageView = null;
	TouchPadView touchPad = null;
	Bitmap bitmap = null;
	/**
	 * True while the progress panel is shown; onClick ignores every button while it is set.
	 */
	boolean busy = false;
	BannerAdManager adManager = null;
	AdLoader consentManager = null;
	/**
	 * Set by detectFaces: true when ML Kit found at least one face, even if its contour could not
	 * be extracted; it decides between starting face mode and showing help.
	 */
	boolean hasFace = false;
	/**
	 * Timestamp taken when the activity is constructed and used as Glide's cache signature, so a
	 * new activity instance does not reuse a bitmap Glide cached earlier for the same path.
	 */
	Key signatureKey = new ObjectKey(new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN).format(new Date()));
	AdConfig adConfig = new AdConfig();

	/**
	 * Shows the message and closes with RESULT_CANCELED and no data.
	 */
	private void showErrorAndFinish(String message) {
		Toast.makeText( this, message, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Called from onConfirm once no edit step remains. Sizes and helper points are refreshed
	 * before serializing so the coordinate string reflects the final edits. Width and height are
	 * those of the scaled bitmap that detection and editing used, the frame the face shape was
	 * built in.
	 */
	private void returnResult() { // step finished
        if (faceImageView == null || bitmap == null || bitmap.isRecycled() || faceImageView.editableFace == null) {
            Toast.makeText( this, "Error : Imageview not found", Toast.LENGTH_SHORT).show();
            return;
        }
        
        faceImageView.updateBaseFaceSize();
        faceImageView.editableFace.updateHelperPoints();
        Intent intent = new Intent();
        
        intent.putExtra(EXTRA_IMAGE_PATH, path);
        intent.putExtra(EXTRA_DATA_ARRAY, faceImageView.editableFace.toCoordString());
        intent.putExtra(EXTRA_WIDTH, bitmap.getWidth());
        intent.putExtra(EXTRA_HEIGHT, bitmap.getHeight());
        intent.putExtra(EXTRA_EXTRA_ARRAY, faceImageView.editableFace.serializeEyeballRadius());
        
        setResult(RESULT_OK, intent);
        finish();
	}

	/**
	 * Builds a fallback face from a fixed coordinate set laid out for a 480x640 frame, scaled
	 * uniformly by the smaller ratio so it fits both axes. For 960x1280 both ratios are 2, so the
	 * scale is 2; for 720x640 the ratios are 1.5 and 1.0, so the scale is 1.0. Returns null if
	 * parsing or building throws.
	 */
	private FaceShape2 createDefaultFaceInfo(int width, int height) {
        float scaleX = width / 480.0F;
        float scaleY = height / 640.0F;

        try {
            float scale = Math.min(scaleX, scaleY);

            FaceShape base = new FaceShape();
            base.parseCoords("112,312,113,358,119,402,132,452,161,493,202,521,240,527,281,520,325,490,354,443,366,400,373,361,375,316,294,196,234,182,176,191,195,275,166,272,140,290,167,288,193,290,221,292,267,296,294,280,324,279,348,298,322,294,296,295,302,299,184,294,207,315,195,305,184,301,172,304,161,312,172,320,183,322,195,320,183,310,302,315,279,319,291,310,304,305,315,309,326,318,315,324,303,328,292,325,262,359,243,358,224,357,221,395,242,383,262,396,283,391,271,403,242,408,213,401,202,389,195,446,213,435,230,431,241,433,253,432,269,437,286,451,261,447,241,445,221,445,221,445,240,448,260,447,273,461,258,465,240,465,223,463,208,457", 0,0);

            FaceShape2 shape = new FaceShape2(base);
            shape.setSize(width, height);
            shape.scale(scale, scale);
            return shape;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}

	/**
	 * Does nothing when the configured ad type is none; otherwise the banner manager is created in
	 * the advertising layout and kept for pause, resume and destroy.
	 */
	private void loadAds(boolean personalized, boolean isConsent) {
		if ( adConfig.getAdType()  == AdConfig.AD_TYPE_NONE) return;
		LinearLayout layout = findViewById(R.id.facepoint_lin_advertise);
		adManager = new BannerAdManager( this, this, layout,  adConfig.getAdType(), personalized, isConsent);
	}

	/**
	 * Three cases: when no consent is needed, personalized ads load; when consent is already
	 * stored, ads load with the stored personalization; otherwise an AdLoader asks for consent and
	 * its callback loads ads with the chosen personalization.
	 */
	private void setupAds() {
		AdLoader.AdPolicy policy = AdLoader.POLICY;
		if (!policy.isConsentRequired(this)) {
			loadAds(true, false);
		} else if (policy.hasConsent(this)) {
			loadAds(policy.isPersonalized(this), true);
		} else {
			consentManager = new AdLoader( this, this, allowPersonalizedAds -> loadAds(consentManager.isPersonalized()  , true), false);
		}
	}

	/**
	 * Decodes the image at path, preferring RGB_565, with Glide's cache keyed by signatureKey. A
	 * load failure ends the activity.
	 */
	private void loadImage() {
		Glide.with(this).asBitmap()
				.format(DecodeFormat.PREFER_RGB_565)
				.signature(signatureKey)
				.load(path)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						ImageUtil.ImageSize targetSize = AppState.computeTargetSize(FacePointActivity.this);
						// Fits the decoded size to the target computed for this device; a
						// different result means the bitmap must be resized.
						Point dimensions = ImageScaler.scaleToFit(resource.getWidth(), resource.getHeight(), targetSize);
						if (dimensions.x != resource.getWidth() || dimensions.y != resource.getHeight()) {
							// Filtering is off, so resizing uses nearest-neighbour sampling.
							bitmap = Bitmap.createScaledBitmap(resource, dimensions.x, dimensions.y, false);
						} else {
							// Same size: an immutable RGB_565 copy gives the activity its own
							// bitmap, which onDestroy recycles, rather than keeping Glide's
							// resource.
							bitmap = resource.copy(Bitmap.Config.RGB_565, false);
						}
						faceImageView.setImageBitmap(bitmap);
						faceImageView.invalidate(); 
						// Detection starts only after the bitmap field is set, since detectFaces
						// reads it.
						detectFaces();
						updateButtons();
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						showErrorAndFinish("Error : could not load image");
					}
				});
	}

	/**
	 * Runs ML Kit asynchronously in accurate mode with all contours and no landmarks or
	 * classification. Whatever the outcome, the progress panel is hidden and a face shape is set
	 * on the UI thread, so a failed detection still leaves an editable default face. The detector
	 * is closed in either callback.
	 */
	private void detectFaces() { 
        if ( bitmap == null || bitmap.isRecycled() ) {
            showErrorAndFinish("Error : could not load image");
            return;
        }
        
        long startTime = System.nanoTime();
        
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
	            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .build();
        // Rotation 0: the bitmap is taken as already upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        FaceDetector detector = FaceDetection.getClient(options);
        
        detector.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> faces) {
                        FaceShape2 faceInfo = null;
                        int w = image.getWidth();
                        int h = image.getHeight();
                        detector.close();

                        // No face: the default shape is used and hasFace stays false, so help is
                        // shown instead of face mode.
                        if (faces == null || faces.size() == 0) {
                            faceInfo = createDefaultFaceInfo(w, h);
                            hasFace = false;
                        } else {
                            // pick the face closest to the image center
                            PointF center = new PointF(w / 2f, h / 2f);
                            PointF faceCenter = new PointF();
                            // The start value w*h is larger than half the diagonal of any image
                            // with sides of 2 or more, so a face centred inside the image replaces
                            // it.
                            double minDist = w * h;
                            int minIndex = 0;
                            for (int i = 0; i < faces.size(); i++) {
                                Face face = faces.get(i);
                                faceCenter.set(face.getBoundingBox().centerX(), face.getBoundingBox().centerY());
                                // Example: in a 400x600 image the centre is (200,300); faces
                                // centred at (100,300) and (220,320) lie 100 and about 28.3 away,
                                // so index 1 is chosen. Ties keep the earlier face because the
                                // test is strict.
                                double distToCenter = Math.sqrt(Math.pow(center.x - faceCenter.x, 2) + Math.pow(center.y - faceCenter.y, 2));
                                if (minDist > distToCenter) {
                                    minIndex = i;
                                    minDist = distToCenter;
                                }
                            }

                            ArrayList<PointF> contours = FaceContourUtils.extractContour(faces.get(minIndex));
                            // If the contour cannot be extracted, the default shape is used, but
                            // hasFace is still set true, so face mode starts on it.
                            if (contours == null) {
                                faceInfo = createDefaultFaceInfo(w, h);
                            } else {
                                faceInfo = new FaceShape2(contours, w, h);
                            }
                            hasFace = true;
                        }

                        final FaceShape2 finalFaceInfo = faceInfo;

                        // View updates are posted through runOnUiThread, which runs the Runnable
                        // at once when already on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                faceImageView.setFaceInfo(finalFaceInfo);
                                faceImageView.invalidate();
                                // A detected face goes straight to face mode through resetFace;
                                // otherwise the image view may show help for its current mode.
                                if (hasFace == true) {
                                    resetFace();
                                } else {
                                    faceImageView.showHelpIfNeeded(getApplicationContext(), FacePointActivity.this, FacePointActivity.this);
                                }
                                updateButtons();
                            }
                        });

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any detection error falls back to the default shape with hasFace false.
                        final FaceShape2 faceInfo = createDefaultFaceInfo(image.getWidth(), image.getHeight());
                        detector.close();
                        hasFace = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                faceImageView.setImageBitmap(bitmap);
                                faceImageView.setFaceInfo(faceInfo);
                                faceImageView.invalidate();
                                if (hasFace == true) {
                                    resetFace();
                                } else {
                                    faceImageView.showHelpIfNeeded(getApplicationContext(), FacePointActivity.this, FacePointActivity.this);
                                }
                                updateButtons();
                            }
                        });
                    }
                });
        
    }

	/**
	 * Cancel depends on the mode: in eye mode it ends the activity with RESULT_CANCELED; in mouth
	 * and face mode it restores the image view's saved matrix, may show help and refreshes the
	 * buttons. Face mode also hides the touch pad.
	 */
	private void onCancel() {
		if ( faceImageView == null) return;
		switch ( faceImageView.getCurrentViewMode()) {
		case FacePointImageView.MODE_EYE: 
        	setResult(RESULT_CANCELED);
			finish();
			break;
		case FacePointImageView.MODE_MOUTH: {
				faceImageView.restoreSavedMatrix();
				faceImageView.showHelpIfNeeded(getApplicationContext(), this, this);
				updateButtons();
			}
			break;
		case FacePointImageView.MODE_FACE: {
				findViewById( R.id.facepoint_touchpad).setVisibility(View.GONE);
				faceImageView.restoreSavedMatrix();
				faceImageView.showHelpIfNeeded(getApplicationContext(), this, this);
				updateButtons();
			}
			break;
		}
	}

	/**
	 * Wires the three buttons and both listener callbacks before loading starts; the progress
	 * panel stays up until detection finishes.
	 */
	private void init() {
		findViewById( R.id.facepoint_linbtn_cancel).setOnClickListener(this);
		findViewById( R.id.facepoint_linbtn_ok).setOnClickListener(this);
		findViewById( R.id.facepoint_iv_top_help).setOnClickListener(this);
		touchPad = findViewById( R.id.facepoint_touchpad);
		touchPad.setCallbackOnDrag(this);
		faceImageView = findViewById( R.id.facepoint_iv);
		faceImageView.setCallbackFacePointHit(this);
		showProgress(true);
		loadImage();
	}

	/**
	 * Switches the image view into face mode; called after a face was detected.
	 */
	private void resetFace() {
		if ( faceImageView == null || bitmap == null || bitmap.isRecycled() ) {
			Toast.makeText( this, "Error : Imageview not found", Toast.LENGTH_SHORT).show();
            return;
        }
        faceImageView.startFaceMode();
        updateButtons();
	}

	/**
	 * Opens help for eye or mouth mode only; updateButtons hides the help icon in face mode, so no
	 * other case is reached from the icon.
	 */
	private void openHelp() {
		if ( faceImageView == null) return;
		switch ( faceImageView.getCurrentViewMode()) {
		case FacePointImageView.MODE_EYE: {
			Intent intent = new Intent( FacePointActivity.this, HelpActivity.class);
			intent.putExtra(HelpActivity.EXTRA_HELP_TYPE, HelpActivity.MODE_EYE);
			startActivity(intent);
			}
			break;
		case FacePointImageView.MODE_MOUTH: {
			Intent intent = new Intent( FacePointActivity.this, HelpActivity.class);
			intent.putExtra(HelpActivity.EXTRA_HELP_TYPE, HelpActivity.MODE_MOUTH);
			startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * advanceEditStep returning false means no step is left, so the result is returned; otherwise
	 * help and buttons for the new mode are shown.
	 */
	private void onConfirm() {
		if ( faceImageView == null || bitmap == null || bitmap.isRecycled() ) {
			Toast.makeText( this, "Error : Imageview not found", Toast.LENGTH_SHORT).show();
            return;
        }
        if ( faceImageView.advanceEditStep() == false) {
            returnResult();
        } else {
            faceImageView.showHelpIfNeeded(getApplicationContext(), this, this);
            updateButtons();
        }

	}

	/**
	 * Also sets busy, so clicks are blocked exactly while the panel is visible.
	 */
	private void showProgress(boolean visible) {
		busy = visible;
		if ( visible) {
			findViewById( R.id.facepoint_lin_progress).setVisibility(View.VISIBLE);
		} else {
			findViewById( R.id.facepoint_lin_progress).setVisibility(View.GONE);
		}
	}

	private void setDescription(int res) {

		String desc = getResources().getString(res);
		AutoResizeTextView textView = findViewById( R.id.facepoint_tv_top_desc);
        // On API levels 12 through 15 the description is wrapped in an ideographic space (U+3000)
        // on both sides; other levels get the text unchanged.
        String padding = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? "\u3000" : "";
        textView.setText(padding + desc + padding);
	}

	/**
	 * Relabels buttons, icon, title and description for the current mode: eye offers cancel and
	 * next, mouth offers back and next, face offers readjustment and OK with the help icon hidden.
	 * Modes outside these three leave the views unchanged.
	 */
	private void updateButtons() {
		if ( faceImageView == null) return;
		switch ( faceImageView.getCurrentViewMode()) {
		case FacePointImageView.MODE_MOUTH: 
		{
			((TextView) findViewById( R.id.facepoint_tv_cancel)).setText(R.string.facepoint_back);
			((TextView) findViewById( R.id.facepoint_tv_ok)).setText(R.string.facepoint_next);
			((TextView) findViewById( R.id.facepoint_tv_cancel)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon40_back_w, 0, 0, 0);
			((TextView) findViewById( R.id.facepoint_tv_ok)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon40_play_w, 0, 0, 0);
			findViewById( R.id.facepoint_iv_top_help).setVisibility(View.VISIBLE);
			((ImageView) findViewById( R.id.facepoint_iv_top_icon)).setImageResource(R.drawable.icon40_mouth_top);
			((TextView) findViewById( R.id.facepoint_tv_top_title)).setText(R.string.facepoint_adjust_mouth_title);
			setDescription(R.string.facepoint_adjust_mouth_desc);	
		}
		break;
		case FacePointImageView.MODE_FACE:
		{
			((TextView) findViewById( R.id.facepoint_tv_cancel)).setText(R.string.facepoint_readjustment);
			((TextView) findViewById( R.id.facepoint_tv_ok)).setText(android.R.string.ok);
			((TextView) findViewById( R.id.facepoint_tv_cancel)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon40_back_w, 0, 0, 0);
			((TextView) findViewById( R.id.facepoint_tv_ok)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon40_ok, 0, 0, 0);
			findViewById( R.id.facepoint_iv_top_help).setVisibility(View.GONE);
			((ImageView) findViewById( R.id.facepoint_iv_top_icon)).setImageResource(R.drawable.icon40_facepoint_top);
			((TextView) findViewById( R.id.facepoint_tv_top_title)).setText(R.string.facepoint_adjust_title);
			setDescription(R.string.facepoint_adjust_desc);	
		}
		break;
		case FacePointImageView.MODE_EYE: 
		{
			((TextView) findViewById( R.id.facepoint_tv_cancel)).setText(android.R.string.cancel);
			((TextView) findViewById( R.id.facepoint_tv_ok)).setText(R.string.facepoint_next);
			((TextView) findViewById( R.id.facepoint_tv_cancel)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon40_cancel_w, 0, 0, 0);
			((TextView) findViewById( R.id.facepoint_tv_ok)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon40_play_w, 0, 0, 0);
			findViewById( R.id.facepoint_iv_top_help).setVisibility(View.VISIBLE);
			((ImageView) findViewById( R.id.facepoint_iv_top_icon)).setImageResource(R.drawable.icon40_eye_top);
			((TextView) findViewById( R.id.facepoint_tv_top_title)).setText(R.string.facepoint_adjust_eye_title);
			setDescription(R.string.facepoint_adjust_eye_desc);	
		}
		break;
		}
	}

	@Override
	public void onClick(View v) {
		// Ignored while loading or detection is in progress.
		if ( busy == true) return;
		
		switch ( v.getId()) {
		case R.id.facepoint_linbtn_cancel:
			onCancel();
			break;
		case R.id.facepoint_linbtn_ok:
			onConfirm();
			break;
		case R.id.facepoint_iv_top_help:
			openHelp();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResetRequested() {
		if ( faceImageView == null) return;
		faceImageView.resetEditedFace();
	}

	@Override
	public void onFacePointHit(int index) {
		if ( index >= 0) {
			findViewById( R.id.facepoint_touchpad).setVisibility(View.VISIBLE);
		} else {
			findViewById( R.id.facepoint_touchpad).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPadDragged(float moveX, float moveY) {
		if ( faceImageView == null) return;
		faceImageView.translateFace(moveX, moveY);
    }
    
	/**
	 * Without a path the activity finishes at once, and neither ads nor image loading start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        applyWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_facepoint);

        adConfig.load(getApplicationContext());
        path = getIntent().getStringExtra(EXTRA_PATH);
        if ( path == null) {
            showErrorAndFinish("Error : path");
        } else {
        	setupAds();
        	init();
        }
    }

	/**
	 * Detaches the bitmap from the view before recycling it, so the view holds no recycled bitmap,
	 * then releases the banner.
	 */
	@Override
	protected void onDestroy() {
		if ( faceImageView != null) {
			faceImageView.setImageBitmap(null);
		}

		if ( bitmap != null && !bitmap.isRecycled() ) {
			bitmap.recycle();
			bitmap = null;
		}

		if ( adManager != null) {
			adManager.destroy(false);
			adManager = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Banner pause and resume follow the activity lifecycle.
	 */
	@Override
	protected void onPause() {
		if ( adManager != null)
			adManager.pauseAds(true);

		super.onPause();
	}

	@Override
	protected void onResume() {
		if ( adManager != null)
			adManager.resumeAds();
		
		super.onResume();
	}

	@Override
	void onPermissionGranted(int requestCode) {
		
	}

	@Override
	void onPermissionDenied(int requestCode) {
		
	}

}
