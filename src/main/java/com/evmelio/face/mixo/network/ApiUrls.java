/*
 * Builds endpoint URLs by appending a fixed path to the static baseUrl; an endpoint without a case
 * returns null.
 */
package com.evmelio.face.mixo.network;

public class ApiUrls {

	public enum Endpoint {
		GET_HEADER,
	}

	public static String baseUrl = "https://api.example";

	private ApiUrls() {

	}

	public static String getUrl(Endpoint endpoint) {
		String url = null;
		switch (endpoint) {
		case GET_HEADER:
			url = baseUrl + "/mixo/header_v3s.php";
			break;

		default:
			break;
		}
		return url;
	}

}
