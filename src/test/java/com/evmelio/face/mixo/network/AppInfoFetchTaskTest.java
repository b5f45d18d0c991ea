package com.evmelio.face.mixo.network;

import static org.junit.Assert.*;

import com.evmelio.face.mixo.StubServer;
import com.velvitia.base.network.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import headerserver.HeaderServer;

@RunWith(RobolectricTestRunner.class)
public class AppInfoFetchTaskTest {
	JSONObject response = null;
	boolean finished = false;

	@Test
	public void postsTheAppTagAndHandsOnTheHeader() throws Exception {
		HeaderServer server = StubServer.start();
		try {
			ApiRequest request = new ApiRequest(null) {
				@Override public void onResponse(JSONObject data) { response = data; }
				@Override public void onFinished() { finished = true; }
			};
			request.setUrl(ApiUrls.getUrl(ApiUrls.Endpoint.GET_HEADER));
			new AppInfoFetchTask(RuntimeEnvironment.getApplication(), request, "mixo").execute();
			assertTrue(StubServer.waitFor(() -> finished));
			assertEquals(3, response.getInt("total_count"));
			assertEquals(server.getBaseUrl() + "/icons/promo0.png", response.getString("pbicon_0"));
		} finally {
			server.stop();
		}
	}
}
