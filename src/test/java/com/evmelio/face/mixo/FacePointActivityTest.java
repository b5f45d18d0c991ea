/*
 * Tests FacePointActivity's three steps, eye, mouth and face, through its buttons, help icon and
 * touch input. open() is called first by every test that needs a photo. It writes a 600x800 photo,
 * builds the activity and fills the shared fields that the helpers read. Face points are in photo
 * pixels, so onScreen maps them through the image matrix before touches are sent. Started
 * activities form a queue that getNextStartedActivity consumes, which is why some tests drain it
 * before checking a new help launch. The last test gives no path and checks the early exit.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evmelio.face.mixo.facepoint.FacePointImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacePointActivityTest {
	/**
	 * Set by open() or by the test itself, and replaced in every test.
	 */
	private ActivityController<FacePointActivity> controller;
	private FacePointActivity activity;
	private FacePointImageView faceView;
	private String photoPath;

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		GlideHelper.tearDown();
	}

	/** Opens the screen on a new photo and runs the main looper until Glide's bitmap and the face are in. */
	private void open() throws Exception {
		// The path is kept so the result's path extra can be compared with it.
		photoPath = TestPhotos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg"), 600, 800).getAbsolutePath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacePointActivity.class);
		intent.putExtra("path", photoPath);
		controller = Robolectric.buildActivity(FacePointActivity.class, intent).setup();
		activity = controller.get();
		faceView = activity.findViewById(R.id.facepoint_iv);
		// Both conditions are needed: the bitmap must be set and the face work must be finished
		// before any step is checked.
		TestPhotos.waitFor(() -> !activity.busy && activity.bitmap != null);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The colour at the centre of a placeholder icon tells which one is shown. */
	private static int centreColour(Drawable drawable) {
		// The cast means the icon must come from a BitmapDrawable.
		Bitmap icon = ((BitmapDrawable) drawable).getBitmap();
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are the same, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycling returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	/** Where face point id lies on the screen now. */
	private float[] onScreen(int id) {
		PointF point = faceView.editableFace.getPoint(id);
		float[] xy = { point.x, point.y };
		// mapPoints rewrites xy in place from photo pixels to view coordinates.
		faceView.getImageMatrix().mapPoints(xy);
		return xy;
	}

	private void tapPoint(int id) {
		float[] xy = onScreen(id);
		// A down and an up at the same spot make a tap with no movement.
		touch(faceView, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		touch(faceView, MotionEvent.ACTION_UP, xy[0], xy[1]);
	}

	private void clearStartedActivities() {
		// Each call removes one intent, so the empty loop drains the queue.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void loadsScaledPhotoAndLaysFallbackFaceOnTheEyeGuides() throws Exception {
		open();
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// 600x800 shrinks to the screen's width, keeping the aspect ratio.
		assertEquals(screenWidth, activity.bitmap.getWidth());
		// On a screen 1080 px wide, the bitmap is 1080 x round(800 * 1080 / 600) = 1080 x 1440.
		assertEquals(Math.round(800f * screenWidth / 600f), activity.bitmap.getHeight());
		assertEquals(activity.bitmap, ((BitmapDrawable) faceView.getDrawable()).getBitmap());
		// The progress row is hidden once loading is done.
		assertEquals(View.GONE, activity.findViewById(R.id.facepoint_lin_progress).getVisibility());

		// The stand-in detector finds no face: the fallback face is shown in the eye step with its
		// eyeball centres (39, 40) on the two eye guide circles.
		assertFalse(activity.hasFace);
		assertEquals(FacePointImageView.MODE_EYE, faceView.getCurrentViewMode());
		assertEquals(75, faceView.baseFace.points.size());
		float bw = activity.bitmap.getWidth(), bh = activity.bitmap.getHeight();
		float vw = faceView.getWidth(), vh = faceView.getHeight();
		// fit is the scale at which the whole photo fits in the view.
		float fit = Math.min(vw / bw, vh / bh);
		float[] eyes = { faceView.baseFace.getPoint(39).x, faceView.baseFace.getPoint(39).y,
				faceView.baseFace.getPoint(40).x, faceView.baseFace.getPoint(40).y };
		faceView.getImageMatrix().mapPoints(eyes);
		// The photo is centred, so each guide lies 0.15 of the photo width either side of the view
		// centre and 0.1 of its height above it. With bw 1080, bh 1440, vw 1080 and vh 1600, fit
		// is 1, giving x 378 and 702 and y 656, each within 1 px.
		assertEquals(vw / 2 - 0.15f * bw * fit, eyes[0], 1f);
		assertEquals(vw / 2 + 0.15f * bw * fit, eyes[2], 1f);
		assertEquals(vh / 2 - 0.1f * bh * fit, eyes[1], 1f);
		assertEquals(vh / 2 - 0.1f * bh * fit, eyes[3], 1f);

		// The first eye step shows its help once.
		Intent help = shadowOf(activity).getNextStartedActivity();
		// The first started intent is the automatic help, since no click has happened yet.
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(HelpActivity.MODE_EYE, help.getIntExtra(HelpActivity.EXTRA_HELP_TYPE, -1));
	}

	@Test
	public void nextGoesEyeMouthFaceWithTheirTitlesIconsAndTexts() throws Exception {
		open();
		ImageView topIcon = activity.findViewById(R.id.facepoint_iv_top_icon);
		TextView ok = activity.findViewById(R.id.facepoint_tv_ok);
		TextView cancel = activity.findViewById(R.id.facepoint_tv_cancel);
		View help = activity.findViewById(R.id.facepoint_iv_top_help);
		assertEquals(activity.getString(R.string.facepoint_adjust_eye_title), text(R.id.facepoint_tv_top_title));
		assertEquals(activity.getString(R.string.facepoint_adjust_eye_desc), text(R.id.facepoint_tv_top_desc));
		assertEquals(activity.getString(android.R.string.cancel), cancel.getText().toString());
		// Each icon is identified by the colour at its centre.
		assertEquals(Color.parseColor("#26C6DA"), centreColour(topIcon.getDrawable()));
		assertEquals(Color.parseColor("#E53935"), centreColour(cancel.getCompoundDrawables()[0]));

		// OK in the eye step moves on to the mouth step.
		click(R.id.facepoint_linbtn_ok);
		assertEquals(FacePointImageView.MODE_MOUTH, faceView.getCurrentViewMode());
		assertEquals(activity.getString(R.string.facepoint_adjust_mouth_title), text(R.id.facepoint_tv_top_title));
		assertEquals(activity.getString(R.string.facepoint_adjust_mouth_desc), text(R.id.facepoint_tv_top_desc));
		// From the mouth step on, cancel reads as back instead of cancel.
		assertEquals(activity.getString(R.string.facepoint_back), cancel.getText().toString());
		assertEquals(activity.getString(R.string.facepoint_next), ok.getText().toString());
		assertEquals(Color.parseColor("#EC407A"), centreColour(topIcon.getDrawable()));
		assertEquals(Color.parseColor("#FB8C00"), centreColour(cancel.getCompoundDrawables()[0]));
		assertEquals(Color.parseColor("#43A047"), centreColour(ok.getCompoundDrawables()[0]));
		assertEquals(View.VISIBLE, help.getVisibility());

		click(R.id.facepoint_linbtn_ok);
		assertEquals(FacePointImageView.MODE_FACE, faceView.getCurrentViewMode());
		assertEquals(activity.getString(R.string.facepoint_adjust_title), text(R.id.facepoint_tv_top_title));
		assertEquals(activity.getString(R.string.facepoint_adjust_desc), text(R.id.facepoint_tv_top_desc));
		// In the face step, cancel reads as readjustment and OK as the plain ok.
		assertEquals(activity.getString(R.string.facepoint_readjustment), cancel.getText().toString());
		assertEquals(activity.getString(android.R.string.ok), ok.getText().toString());
		assertEquals(Color.parseColor("#FFCA28"), centreColour(topIcon.getDrawable()));
		assertEquals(Color.parseColor("#1E88E5"), centreColour(ok.getCompoundDrawables()[0]));
		assertEquals(View.GONE, help.getVisibility());
		// The editable face has as many points as the base face.
		assertEquals(75, faceView.editableFace.points.size());
	}

	@Test
	public void faceStepTapSelectsPointAndTouchPadMovesIt() throws Exception {
		open();
		// Two OK clicks reach the face step, the only step where points can be selected.
		click(R.id.facepoint_linbtn_ok);
		click(R.id.facepoint_linbtn_ok);
		View pad = activity.findViewById(R.id.facepoint_touchpad);
		// The pad stays hidden until a point is selected.
		assertEquals(View.GONE, pad.getVisibility());

		// 7 is the chin, which no face-line refit moves.
		tapPoint(7);
		assertEquals(7, faceView.editableFace.selectedIndex);
		assertEquals(View.VISIBLE, pad.getVisibility());

		PointF before = new PointF(faceView.editableFace.getPoint(7).x, faceView.editableFace.getPoint(7).y);
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 30, 20);
		touch(pad, MotionEvent.ACTION_MOVE, 50, 30);
		// The pad hands on the offset since the down (40, 20 screen px), not the last step; the
		// point moves by half of it in photo pixels.
		Matrix inverse = new Matrix();
		// The inverse matrix turns the screen offset back into photo pixels. mapVectors ignores
		// translation, so only the scale applies: at scale 2, (40, 20) becomes (20, 10), and the
		// point moves by (10, 5).
		faceView.getImageMatrix().invert(inverse);
		float[] move = { 40, 20 };
		inverse.mapVectors(move);
		assertEquals(before.x + move[0] / 2, faceView.editableFace.getPoint(7).x, 0.05f);
		assertEquals(before.y + move[1] / 2, faceView.editableFace.getPoint(7).y, 0.05f);

		// A tap on no point clears the selection and hides the pad.
		touch(faceView, MotionEvent.ACTION_DOWN, 1, 1);
		// The spot at (1, 1) near the corner is taken to be clear of every face point.
		touch(faceView, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(-1, faceView.editableFace.selectedIndex);
		assertEquals(View.GONE, pad.getVisibility());
	}

	@Test
	public void okInFaceStepReturnsPointsAndSize() throws Exception {
		open();
		click(R.id.facepoint_linbtn_ok);
		click(R.id.facepoint_linbtn_ok);
		// The size is read before the final click, which finishes the activity.
		int width = activity.bitmap.getWidth();
		int height = activity.bitmap.getHeight();
		click(R.id.facepoint_linbtn_ok);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(photoPath, result.getStringExtra("path"));
		String points = result.getStringExtra("data_array");
		// 150 comma-separated numbers are the x and y of the 75 points.
		assertEquals(150, points.split(",").length);
		assertEquals(faceView.editableFace.toCoordString(), points);
		assertEquals(width, result.getIntExtra("width", 0));
		// The width and height are the scaled bitmap's, not the 600x800 file's.
		assertEquals(height, result.getIntExtra("height", 0));
		assertEquals(faceView.editableFace.serializeEyeballRadius(), result.getStringExtra("extra_array"));
	}

	@Test
	public void cancelGoesBackFromLaterStepsAndLeavesFromTheEyeStep() throws Exception {
		open();
		click(R.id.facepoint_linbtn_ok);
		// Cancel in the mouth step goes back to the eye step.
		click(R.id.facepoint_linbtn_cancel);
		assertEquals(FacePointImageView.MODE_EYE, faceView.getCurrentViewMode());
		assertEquals(activity.getString(R.string.facepoint_adjust_eye_title), text(R.id.facepoint_tv_top_title));
		assertFalse(activity.isFinishing());

		click(R.id.facepoint_linbtn_ok);
		click(R.id.facepoint_linbtn_ok);
		tapPoint(7);
		// From the face step with a point selected, cancel goes straight back to the eye step and
		// hides the pad.
		click(R.id.facepoint_linbtn_cancel);
		assertEquals(FacePointImageView.MODE_EYE, faceView.getCurrentViewMode());
		assertEquals(View.GONE, activity.findViewById(R.id.facepoint_touchpad).getVisibility());
		assertFalse(activity.isFinishing());

		// Cancel in the eye step leaves the screen with RESULT_CANCELED.
		click(R.id.facepoint_linbtn_cancel);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void helpIconOpensEyeOrMouthHelp() throws Exception {
		open();
		// Drains the help that the first eye step opened by itself, so the next intent read comes
		// from the icon.
		clearStartedActivities();
		click(R.id.facepoint_iv_top_help);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(HelpActivity.MODE_EYE, help.getIntExtra(HelpActivity.EXTRA_HELP_TYPE, -1));

		click(R.id.facepoint_linbtn_ok);
		// Drains anything that moving to the mouth step started before the icon is clicked again.
		clearStartedActivities();
		click(R.id.facepoint_iv_top_help);
		help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.MODE_MOUTH, help.getIntExtra(HelpActivity.EXTRA_HELP_TYPE, -1));
	}

	@Test
	public void missingPathClosesWithError() {
		// The intent has no path extra, so the activity closes during setup.
		controller = Robolectric.buildActivity(FacePointActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FacePointActivity.class)).setup();
		activity = controller.get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// ShadowToast records the text of the latest toast the activity showed.
		assertEquals("Error : path", ShadowToast.getTextOfLatestToast());
	}
}
