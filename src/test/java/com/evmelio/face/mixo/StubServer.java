/*
 * start has to run before the code under test opens a connection, because it sets process-wide
 * statics: the default HTTPS socket factory and ApiUrls.baseUrl. Later tests in the same process
 * keep both settings. waitFor then polls until the request's outcome shows.
 */
package com.evmelio.face.mixo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmelio.face.mixo.network.ApiUrls;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import headerserver.HeaderServer;

/**
 * The run and test setting for the header fetch: starts the stub header server of
 * stubs/headerserver, trusts its certificate in this process only, and points ApiUrls.baseUrl at it.
 */
public class StubServer {
	public static HeaderServer start() throws Exception {
		// Port 0 is passed, and the URL comes from getBaseUrl, not from a port chosen here.
		HeaderServer server = HeaderServer.start(new File("stubs/headerserver"), 0);
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		ApiUrls.baseUrl = server.getBaseUrl();
		return server;
	}

	/**
	 * Lets background work run and the main looper idle until done holds, for 10 s at most.
	 */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds with a 25 ms sleep give the 10 s cap. The looper is idled before each check,
		// so callbacks posted by background work have run when done is asked.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			Thread.sleep(25);
		}
		return false;
	}
}
