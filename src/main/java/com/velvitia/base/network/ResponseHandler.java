/*
 * Parses a request's raw JSON data and dispatches it to the request. It calls onResult only when
 * both result fields are present, then onResponse with "data" or the whole root, and always calls
 * onFinished, even after a parse failure.
 */
package com.velvitia.base.network;

import android.content.Context;

import org.json.JSONObject;

public class ResponseHandler {
	public static void handle(Context mContext, ApiRequest request) {
		try {
			JSONObject jRoot = new JSONObject(request.getData());

			// Preset so that a response without result fields keeps a non-success result; onResult
			// overwrites both when they are present.
			request.result = "-1";
			request.resultString = "";
			if (!jRoot.isNull("result")
					&& !jRoot.isNull("result_string")) {
				request.onResult(mContext, jRoot.getString("result"), jRoot.getString("result_string"));
			}

			if (!jRoot.isNull("data")) { // 기본 응답형식은 data 포장
				request.onResponse(jRoot.getJSONObject("data"));
			} else {
				request.onResponse(jRoot); // data 형식이 동일한 경우 압축요소 제거
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		request.onFinished(); // 요청 완료

	}
}
