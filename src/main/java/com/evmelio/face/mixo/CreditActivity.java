/*
 * Only inflates the credits layout; nothing is read from the intent and nothing is stored.
 */
package com.evmelio.face.mixo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The credits page.
 */
public class CreditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
	}
}
