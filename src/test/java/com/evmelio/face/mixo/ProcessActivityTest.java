/*
 * Tests of the result screen, which takes two faces as photos plus point lists and plays four
 * comparison animations. face builds a point set from the default face with scaled eyes and a
 * lowered mouth, photo draws it as a JPEG, and intent packs two such faces under the suffixes 0
 * and 1. playAll opens the screen, plays each renderer with play until the next box shows, and
 * reads that step's score from the surface by reflection. openAtEnd skips to the end and opens the
 * share box. The tests check renderer order, tab switching, that different faces score
 * differently, saving, sharing, the more-app popup, missing extras and the line-pixel count.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evmelio.face.mixo.surface.BaseRenderer;
import com.evmelio.face.mixo.surface.ResultSurfaceView;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.PrefsStore;
import com.velvitia.base.faceinfo.FaceShape;
import com.velvitia.base.faceinfo.FaceShape2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The renderers time their steps with System.currentTimeMillis: instrumented, they read the
// looper's clock, which the test moves on.
@Config(instrumentedPackages = "com.evmelio.face.mixo.surface")
public class ProcessActivityTest {
	/**
	 * Comma-separated x,y pairs, parsed by FaceShape.parseCoords with no offset.
	 */
	static final String DEFAULT_FACE = "112,312,113,358,119,402,132,452,161,493,202,521,240,527,281,520,325,490,354,443,366,400,373,361,375,316,294,196,234,182,176,191,195,275,166,272,140,290,167,288,193,290,221,292,267,296,294,280,324,279,348,298,322,294,296,295,302,299,184,294,207,315,195,305,184,301,172,304,161,312,172,320,183,322,195,320,183,310,302,315,279,319,291,310,304,305,315,309,326,318,315,324,303,328,292,325,262,359,243,358,224,357,221,395,242,383,262,396,283,391,271,403,242,408,213,401,202,389,195,446,213,435,230,431,241,433,253,432,269,437,286,451,261,447,241,445,221,445,221,445,240,448,260,447,273,461,258,465,240,465,223,463,208,457";
	/**
	 * Opaque red and green skins, far enough apart that play can tell the pixels of each face
	 * apart in the mixed result.
	 */
	static final int RED_SKIN = 0xfff02020;
	static final int GREEN_SKIN = 0xff20f020;
	/**
	 * Parallel arrays indexed by step: SCORES names the surface field that holds each step's
	 * score, and RENDERERS names the renderer class expected for that step.
	 */
	static final String[] SCORES = { "blendScore", "fadeScore", "lineScore", "halfScore" };
	static final String[] RENDERERS = { "BasicRenderer", "EyeRenderer", "SlideFaceEffect", "SplitFaceEffect" };

	/**
	 * The face points screen's default face at 480x640, its eyes grown by eyeScale and its mouth
	 * moved down by mouthDrop.
	 */
	public static FaceShape2 face(float eyeScale, float mouthDrop) {
		FaceShape base = new FaceShape();
		base.parseCoords(DEFAULT_FACE, 0, 0);
		FaceShape2 shape = new FaceShape2(base);
		// Points 31 to 39 scale about point 39, and points 40 to 48 about point 40. With eyeScale
		// 1.3, a point 10 px from its centre ends up 13 px away, while the centres stay put.
		for (int id = 31; id <= 48; id++) {
			PointF c = shape.getPoint(id < 40 ? 39 : 40);
			PointF p = shape.getPoint(id);
			p.set(c.x + (p.x - c.x) * eyeScale, c.y + (p.y - c.y) * eyeScale);
		}
		// Points 56 to 73 move down by mouthDrop pixels, and a negative value raises them.
		for (int id = 56; id <= 73; id++) {
			shape.getPoint(id).y += mouthDrop;
		}
		// Parsing the moved points' string gives a new shape built from those points alone.
		return new FaceShape2(shape.toCoordString());
	}

	/**
	 * Draws the face as a photo (skin, brows, eyes and mouth on grey) and returns its path.
	 */
	static String photo(FaceShape2 shape, int skin, String name) throws Exception {
		// 480x640, the same size that intent passes as the width and height.
		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.GRAY);
		Paint paint = new Paint();
		Matrix identity = new Matrix();
		paint.setColor(skin);
		canvas.drawPath(shape.buildPolygon(identity, FaceShape2.FACE_LINE_IDS), paint);
		paint.setColor(Color.BLACK);
		// The brows, the two eye rings, the nose and the mouth are drawn in black over the skin,
		// using the point ids that face moves.
		for (int[] ids : new int[][] { FaceShape2.LEFT_BROW_IDS, FaceShape2.RIGHT_BROW_IDS, { 31, 32, 33, 34, 35, 36, 37, 38 },
				{ 41, 42, 43, 44, 45, 46, 47, 48 }, FaceShape2.NOSE_IDS, { 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67 } }) {
			canvas.drawPath(shape.buildPolygon(identity, ids), paint);
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95 shifts colours slightly, which play's 25-level margin allows for.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}

	static Intent intent(FaceShape2 left, int leftSkin, FaceShape2 right, int rightSkin) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class);
		// Each face's extras share a suffix, 0 for the left face and 1 for the right.
		intent.putExtra("path0", photo(left, leftSkin, "left"));
		intent.putExtra("data_array0", left.toCoordString());
		intent.putExtra("width0", 480);
		intent.putExtra("height0", 640);
		intent.putExtra("extra_data0", "left");
		intent.putExtra("path1", photo(right, rightSkin, "right"));
		intent.putExtra("data_array1", right.toCoordString());
		intent.putExtra("width1", 480);
		intent.putExtra("height1", 640);
		intent.putExtra("extra_data1", "right");
		return intent;
	}

	static Object field(Object owner, String name) {
		try {
			// Only fields declared on the owner's own class are found, not inherited ones.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static BaseRenderer drawer(ProcessActivity activity) {
		return (BaseRenderer) field(activity.surfaceView, "drawer");
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Draws frames 50 ms apart until the renderer's animation has ended and the next box shows,
	 * and checks that the result holds pixels of both faces.
	 */
	static void play(ProcessActivity activity) throws Exception {
		ResultSurfaceView surface = activity.surfaceView;
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// At most 400 frames, which is 20 seconds of looper time, before the box must show.
		for (int i = 0; i < 400 && !visible(activity, R.id.process_lin_nextbox); i++) {
			// Moves on the looper clock that the instrumented renderers read, then draws one frame
			// at that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			surface.draw(screen);
		}
		assertTrue(visible(activity, R.id.process_lin_nextbox));
		Bitmap result = surface.getBitmapForSave();
		boolean red = false, green = false;
		// Samples every second row and column, a quarter of the pixels.
		for (int y = 0; y < result.getHeight(); y += 2) {
			for (int x = 0; x < result.getWidth(); x += 2) {
				int c = result.getPixel(x, y);
				// A red-skin pixel scores 0xf0 − 0x20 = 208, well over the margin, while grey
				// scores 0, so only skin from each face counts.
				red |= Color.red(c) - Color.green(c) > 25;
				green |= Color.green(c) - Color.red(c) > 25;
			}
		}
		// The failure message names the renderer whose result lacked one of the faces.
		assertTrue(drawer(activity).getClass().getSimpleName(), red && green);
	}

	/**
	 * Opens the screen on two faces, plays the four animations with "next" and returns the four
	 * scores.
	 */
	static ProcessActivity playAll(Intent intent, double[] scores) throws Exception {
		ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
		// The photos load in the background, and busy clears when the surface has both.
		TestPhotos.waitFor(() -> !activity.busy);
		assertTrue(activity.surfaceView.hasBitmaps());
		for (int i = 0; i < 4; i++) {
			// The first step plays on opening, and each later step needs a press of next.
			if (i > 0) activity.findViewById(R.id.process_linbtn_next_draw).performClick();
			// The face line step starts once its background task has scored the faces.
			TestPhotos.waitFor(() -> !drawer(activity).isFinished());
			assertEquals(RENDERERS[i], drawer(activity).getClass().getSimpleName());
			play(activity);
			// Each step leaves its score in the surface field named in SCORES.
			scores[i] = (Double) field(activity.surfaceView, SCORES[i]);
			assertTrue(scores[i] > 0);
		}
		// A press after the fourth step shows the toolbox instead of another animation.
		activity.findViewById(R.id.process_linbtn_next_draw).performClick();
		assertTrue(visible(activity, R.id.process_lin_toolbox));
		return activity;
	}

	/**
	 * Opens the screen and presses "next" through the four comparisons without waiting for their
	 * animations, then draws the summary the halfmix tab shows. The stored header gives the share
	 * box its more-app popup.
	 */
	static ProcessActivity openAtEnd() throws Exception {
		// A header with one app and an empty icon is enough to give the popup its title and link.
		new PrefsStore(RuntimeEnvironment.getApplication()).putString("intro_data",
				"{\"total_count\":1,\"icon_0\":\"\",\"title_0\":\"Other app\",\"uri_0\":\"market://details?id=other.app\"}");
		ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class,
				intent(face(1, 0), RED_SKIN, face(1.3f, 25), GREEN_SKIN)).setup().get();
		TestPhotos.waitFor(() -> !activity.busy);
		for (int i = 0; i < 4; i++) {
			activity.findViewById(R.id.process_linbtn_next_draw).performClick();
			// After the fourth press the screen shows the toolbox instead of starting a renderer,
			// so the wait also ends on that.
			TestPhotos.waitFor(() -> !drawer(activity).isFinished() || visible(activity, R.id.process_lin_toolbox));
		}
		// One draw renders the summary, so the surface has a result bitmap to save or share.
		activity.surfaceView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		activity.findViewById(R.id.process_linbtn_share).performClick();
		assertTrue(visible(activity, R.id.process_lin_sharebox));
		return activity;
	}

	@Test
	public void nextPlaysTheFourComparisonsAndTheTabsSwitchThem() throws Exception {
		double[] scores = new double[4];
		ProcessActivity activity = playAll(intent(face(1, 0), RED_SKIN, face(1.3f, 25), GREEN_SKIN), scores);

		int[] tabs = { R.id.process_linbtn_layout_basic, R.id.process_linbtn_layout_eye, R.id.process_linbtn_layout_faceline,
				R.id.process_linbtn_layout_halfmix };
		for (int i = 0; i < 4; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(RENDERERS[i], drawer(activity).getClass().getSimpleName());
		}

		double[] others = new double[4];
		playAll(intent(face(1, 0), RED_SKIN, face(0.8f, -10), GREEN_SKIN), others);
		for (int i = 0; i < 4; i++) {
			// Smaller eyes and a raised mouth change every score by more than 0.5.
			assertNotEquals(SCORES[i], scores[i], others[i], 0.5);
		}
	}

	@Test
	public void saveWritesTheResultIntoTheGalleryFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProcessActivity activity = openAtEnd();
		// A tap while the surface has no result bitmap saves nothing and leaves the next tap working.
		Field bitmap = ResultSurfaceView.class.getDeclaredField("bitmap");
		bitmap.setAccessible(true);
		Object result = bitmap.get(activity.surfaceView);
		bitmap.set(activity.surfaceView, null);
		activity.findViewById(R.id.process_linbtn_share_save).performClick();
		bitmap.set(activity.surfaceView, result);
		activity.findViewById(R.id.process_linbtn_share_save).performClick();

		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceMixo").listFiles();
		// Exactly one file exists, because the tap without a bitmap wrote nothing.
		assertEquals(1, saved.length);
		Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved image is the full result bitmap, not the 320x480 frame drawn on screen.
		assertEquals(activity.surfaceView.getBitmapForSave().getWidth(), image.getWidth());
		assertEquals(activity.getString(R.string.save_done), ShadowToast.getTextOfLatestToast());
		// busy is cleared after the save, so it does not block later actions.
		assertFalse(activity.busy);
	}

	@Test
	public void shareSendsTheShareFileThroughTheFileProvider() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// As on a device, the public folders lie in the external storage the provider serves.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ProcessActivity activity = openAtEnd();
		activity.findViewById(R.id.process_linbtn_share_share).performClick();

		// Sharing first writes IMG_SHARE.jpg into the gallery folder and then sends that file.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceMixo/IMG_SHARE.jpg");
		assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped inside the chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.evmelio.face.mixo.provider", uri.getAuthority());
		// The content Uri's path ends with the folder and file name under external storage.
		assertTrue(uri.getPath().endsWith("FaceMixo/IMG_SHARE.jpg"));
	}

	@Test
	public void shareBoxShowsTheMoreAppPopupFromTheConfig() throws Exception {
		ProcessActivity activity = openAtEnd();

		assertTrue(visible(activity, R.id.process_lin_popup_banner));
		assertEquals("Other app", ((TextView) activity.findViewById(R.id.popupbanner_tv)).getText().toString());
		activity.findViewById(R.id.process_lin_popup_banner).performClick();
		assertEquals(Uri.parse("market://details?id=other.app"), shadowOf(activity).getNextStartedActivity().getData());

		activity.findViewById(R.id.process_linbtn_share_cancel).performClick();
		// Cancelling the share box hides the popup and returns to the toolbox.
		assertFalse(visible(activity, R.id.process_lin_popup_banner));
		assertTrue(visible(activity, R.id.process_lin_toolbox));
	}

	@Test
	public void missingExtrasCloseTheScreen() throws Exception {
		Intent intent = intent(face(1, 0), RED_SKIN, face(1, 0), GREEN_SKIN);
		// With one face's points missing, the screen cannot run.
		intent.removeExtra("data_array1");
		ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The screen finishes before building its surface, so the field stays null.
		assertEquals(null, activity.surfaceView);
	}

	@Test
	public void lineSumCountsThePixelsOfLines() throws Exception {
		// Loads and initialises ProcessActivity's class, running its static initialisers before
		// the processor is set up.
		Class.forName(ProcessActivity.class.getName());
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		AppState.initProcessor();
		// An all-white bitmap has no differing neighbours, so the sum is 0.
		assertEquals(0, AppState.processor.sumLinePixel(bitmap));
		// A black line 10 pixels long: the line and its left neighbours differ sideways, the
		// pixel above it downwards.
		for (int y = 2; y < 12; y++) bitmap.setPixel(5, y, Color.BLACK);
		// The 10 line pixels plus their 10 left neighbours plus the one pixel above the line give
		// 21.
		assertEquals(21, AppState.processor.sumLinePixel(bitmap));
	}
}
