/*
 * Splash screen that counts launches, refreshes cached intro data from the server at most once a
 * day, then hands off to the next screen. checkIntroExpiry either starts a fetch or moves on at
 * once. When it fetches, the request's onFinished calls openNextScreen, so the next screen opens
 * after the fetch whether or not onResponse stored anything.
 */
package com.evmelio.face.mixo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvitia.base.network.ApiRequest;
import com.evmelio.face.mixo.network.ApiUrls;
import com.evmelio.face.mixo.network.AppInfoFetchTask;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.PrefsStore;

import org.json.JSONObject;

public class IntroActivity extends Activity {

	private static final String TAG = AppState.formatTag(IntroActivity.class);
	static String getTag() { return TAG; }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		checkIntroExpiry();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();  
		// Back ends the whole process after the normal back handling, not just this screen.
		android.os.Process.killProcess(android.os.Process.myPid());  
	}

	private void checkIntroExpiry() {
		PrefsStore prefs = new PrefsStore(getApplicationContext());
		long introDate = prefs.getLong("intro_date");
		// The launch counter rises on every creation of this screen, and MainActivity offers its
		// rating dialog only once the counter exceeds 2.
		prefs.putLong("launch", prefs.getLong("launch")+1);
		// Intro data is refreshed at most once a day
		if( Math.abs(System.currentTimeMillis() - introDate) > 24*3600000 ) { 
			fetchIntroData();
		} else openNextScreen();
	}
	
	private void openNextScreen() {
		PrefsStore prefs = new PrefsStore(getApplicationContext());
		boolean viewIntro = prefs.getBoolean("view_intro");
		
		if( viewIntro ) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, CoverActivity.class));
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
		}
		// Finishing the splash means back from the next screen does not return here.
		finish();
	}

	private void fetchIntroData() {
		ApiRequest requestTask = new ApiRequest(null) { 

			@Override public void onResponse(JSONObject response) {
				PrefsStore prefs = new PrefsStore(getApplicationContext());
				// intro_date is stamped only inside onResponse, so if that is not called the next
				// launch fetches again.
				prefs.putLong("intro_date", System.currentTimeMillis());
				prefs.putString("intro_data", response.toString());
			}

			@Override public void onFinished() { openNextScreen(); }  
		};
		requestTask.setUrl(ApiUrls.getUrl(ApiUrls.Endpoint.GET_HEADER));
		AppInfoFetchTask fetchTask = new AppInfoFetchTask(this, requestTask,
				"mixo");
		fetchTask.execute();
	}

}
