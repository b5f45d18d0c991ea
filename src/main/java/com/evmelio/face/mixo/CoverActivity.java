/*
 * Shows PAGE_COUNT cover pages one after another under a single button. Each page is a new
 * CoverFragment swapped into cover_frame. The button's label and action depend on the page and on
 * whether the help icon opened the screen.
 */
package com.evmelio.face.mixo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmelio.face.mixo.util.PrefsStore;

/**
 * The cover pages, one CoverFragment each. At the end of the first run it stores "view_intro"
 * and opens MainActivity; opened from the help icon (extra "from_infor") it only shows the pages.
 */
public class CoverActivity extends AppCompatActivity implements View.OnClickListener {

	static final int PAGE_COUNT = 2;

	int page = 0;
	boolean fromInfor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover);
		fromInfor = getIntent().getBooleanExtra("from_infor", false);
		findViewById(R.id.cover_tv_next).setOnClickListener(this);
		showPage(0);
	}

	/**
	 * page is stored here because onClick reads it to choose between advancing and finishing. With
	 * PAGE_COUNT 2, page 0 is labelled next and page 1 start, or close when fromInfor is set.
	 */
	private void showPage(int page) {
		this.page = page;
		CoverFragment fragment = new CoverFragment();
		fragment.setCoverStyle(page);
		getSupportFragmentManager().beginTransaction().replace(R.id.cover_frame, fragment).commit();

		int label = R.string.next;
		if (page == PAGE_COUNT - 1) label = fromInfor ? R.string.close : R.string.start;
		((TextView) findViewById(R.id.cover_tv_next)).setText(label);
	}

	@Override
	public void onClick(View v) {
		if (page < PAGE_COUNT - 1) {
			showPage(page + 1);
			return;
		}
		// On the first run the flag is stored before MainActivity opens; both paths then finish
		// this screen.
		if (!fromInfor) {
			new PrefsStore(getApplicationContext()).putBoolean("view_intro", true);
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
