/*
 * An AsyncTask over ApiRequest whose background step always returns null.
 */
package com.velvitia.base.network;

import android.os.AsyncTask;

public class RequestTask extends AsyncTask<ApiRequest, Integer, ApiRequest> {

	@Override
	protected ApiRequest doInBackground(ApiRequest... arg0) {
		return null;
	}
}
