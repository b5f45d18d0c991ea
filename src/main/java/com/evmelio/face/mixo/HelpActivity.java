/*
 * Shows a help image and description for the eye or mouth adjustment step, chosen by the helptype
 * extra, and closes when OK is tapped.
 */
package com.evmelio.face.mixo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_HELP_TYPE = "helptype";
    public static final int MODE_EYE = 0;
    public static final int MODE_MOUTH = 1;

    /**
     * Eye help is the default when the extra is missing; any value other than the two modes leaves
     * the text and image as the layout defines them.
     */
    int helpType = MODE_EYE;
    
	public HelpActivity() {

	}

	private void setupViews() {
		findViewById(R.id.help_tv_ok).setOnClickListener(this);
		TextView textview = findViewById(R.id.help_tv_desc);
		ImageView imageview = findViewById(R.id.help_iv_image);
		switch ( helpType) {
		case MODE_EYE:
			textview.setText(R.string.howto_facepoint_eye);
			imageview.setImageResource(R.drawable.help_facepoint_eye);
			break;
		case MODE_MOUTH:
			textview.setText(R.string.howto_facepoint_mouth);
			imageview.setImageResource(R.drawable.help_facepoint_mouth);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
		case R.id.help_tv_ok:
			finish();
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
		Intent intent = getIntent();
		helpType = intent.getIntExtra(EXTRA_HELP_TYPE, MODE_EYE);
		setupViews();
    }

}
