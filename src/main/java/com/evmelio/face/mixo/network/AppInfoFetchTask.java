/*
 * Runs one POST for an ApiRequest on a background thread and hands the outcome to ResponseHandler
 * on the main thread. doInBackground builds the form fields, sends them with HttpPostClient and
 * stores the raw response body in the request. onPostExecute then passes that same request object
 * on.
 */
package com.evmelio.face.mixo.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evmelio.face.mixo.BuildConfig;
import com.velvitia.base.network.ApiRequest;
import com.velvitia.base.network.ResponseHandler;
import com.evmelio.face.mixo.util.AppState;

import java.util.Locale;

public class AppInfoFetchTask extends AsyncTask<Void, Void, ApiRequest> {

    static final String TAG =  AppState.formatTag(AppInfoFetchTask.class);

    private ApiRequest request = null;
    private Context context = null;

    private String appTag = null;

    public AppInfoFetchTask(Context context, ApiRequest request, String appTag) {
        this.context = context;
        this.request = request;
        this.appTag = appTag;
    }

    @Override
    protected ApiRequest doInBackground(Void... params) {
        ContentValues values = null;
        // Without an app tag no fields are built and the POST body is empty. With one, the tag,
        // the app's version name and the device locale string are sent.
        if (appTag != null) {
            Locale currentLocale = context.getResources().getConfiguration().locale;
            values = new ContentValues();
            values.put("app_tag", appTag);
            values.put("app_version", BuildConfig.VERSION_NAME);
            values.put("device_locale", currentLocale.toString());
        }
        HttpPostClient client = new HttpPostClient();
        String data = client.post(request.getUrl(), values);
        // Data is null when the POST failed, and the handler receives the request in either case.
        request.setData(data);
        return request;
    }

    @Override
    protected void onPostExecute(ApiRequest result) {
        super.onPostExecute(result);
        ResponseHandler.handle(context, result);
    }

}
