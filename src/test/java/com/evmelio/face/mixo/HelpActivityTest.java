/*
 * Opens HelpActivity with and without a help type and checks its text and image. The image is
 * identified by the colour of its centre pixel, and the OK button is checked to close the screen.
 * Without the type extra, the screen falls back to the eye help.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpActivityTest {
	private HelpActivity open(Intent intent) {
		// setup runs create, start and resume, so the views are filled before anything is read.
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}

	private static int imageColour(HelpActivity activity) {
		// The image must be a BitmapDrawable for this cast to succeed.
		Bitmap image = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.help_iv_image)).getDrawable()).getBitmap();
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	@Test
	public void mouthHelpShowsMouthAndOkCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
		// MODE_MOUTH selects the mouth text and the mouth image.
		intent.putExtra(HelpActivity.EXTRA_HELP_TYPE, HelpActivity.MODE_MOUTH);
		HelpActivity activity = open(intent);
		assertEquals(activity.getString(R.string.howto_facepoint_mouth),
				((TextView) activity.findViewById(R.id.help_tv_desc)).getText().toString());
		assertEquals(Color.parseColor("#D81B60"), imageColour(activity));

		// Clicking OK finishes the activity.
		activity.findViewById(R.id.help_tv_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingTypeShowsEyeHelp() {
		// The intent has no EXTRA_HELP_TYPE, so the screen uses its default.
		HelpActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
		assertEquals(activity.getString(R.string.howto_facepoint_eye),
				((TextView) activity.findViewById(R.id.help_tv_desc)).getText().toString());
		assertEquals(Color.parseColor("#00ACC1"), imageColour(activity));
	}
}
