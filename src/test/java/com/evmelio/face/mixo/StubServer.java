package com.evmelio.face.mixo;

import com.evmelio.face.mixo.network.ApiUrls;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import headerserver.HeaderServer;

/**
 * The run and test setting for the header fetch: starts the stub header server of
 * stubs/headerserver, trusts its certificate in this process only, and points ApiUrls.baseUrl at it.
 */
public class StubServer {
	public static HeaderServer start() throws Exception {
		HeaderServer server = HeaderServer.start(new File("stubs/headerserver"), 0);
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		ApiUrls.baseUrl = server.getBaseUrl();
		return server;
	}
}
