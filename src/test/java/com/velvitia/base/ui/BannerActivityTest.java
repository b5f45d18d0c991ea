/*
 * Checks BannerActivity end to end. From its three extras it shows the title and loads the icon
 * from a local StubServer; a tap then opens the market URI and finishes the activity. NATIVE
 * graphics mode decodes real bitmaps, so the icon's pixel colour can be read.
 */
package com.velvitia.base.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelio.face.mixo.StubServer;
import com.velvitia.base.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import headerserver.HeaderServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerActivityTest {
	@Test
	public void showsTheAppAndATapOpensItsStorePageAndCloses() throws Exception {
		HeaderServer server = StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
				.putExtra("icon_path", server.getBaseUrl() + "/icons/promo0.png")
				.putExtra("market_uri", "market://details?id=com.example.promo").putExtra("market_title", "Promo");
		// setup runs the activity through create, start and resume, so the views are filled before
		// the asserts.
		BannerActivity activity = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();

		assertEquals("Promo", ((TextView) activity.findViewById(ResourceIds.IdRes.POPUPBANNER_TV)).getText().toString());
		ImageView iconView = activity.findViewById(ResourceIds.IdRes.POPUPBANNER_IV);
		assertTrue(StubServer.waitFor(() -> iconView.getDrawable() != null));
		server.stop();
		// The server is stopped after the drawable has arrived; getPixel throws unless (48, 48)
		// lies inside the bitmap.
		assertEquals(0xFFFB8C00, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getPixel(48, 48));

		// The tap goes to the root content view, not to the image or the title.
		activity.findViewById(android.R.id.content).performClick();
		assertEquals(Uri.parse("market://details?id=com.example.promo"), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(activity.isFinishing());
	}
}
