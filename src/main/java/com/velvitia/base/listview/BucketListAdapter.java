/*
 * Shows a flat list of items as rows of a fixed number of columns, so each list position holds
 * several items side by side. getCount reports rows rather than items, and getView builds or
 * reuses a horizontal LinearLayout with one equal-width FrameLayout per column. For each cell it
 * asks the subclass's bindView to create or refill the item view. fitColumns can set the column
 * count from a wanted cell width in dp, and it must run before the list asks for rows, because
 * both getCount and getView read columns.
 */
package com.velvitia.base.listview;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public abstract class BucketListAdapter <T> extends ArrayAdapter<T>{
	
	private final static String TAG = "BucketListAdapter";
	private final boolean ready = false;
	
	protected Activity activity;
	protected Integer columns;

	public BucketListAdapter(Activity activity, List<T> data) {
		this(activity, data, 1);
	}

	/**
	 * The count is the number of whole cells of this width (in dp) that fit the screen, truncated.
	 * For example, a 360 dp screen with width 100 gives 3, and any width at or above the screen
	 * width gives 1.
	 */
	public void fitColumns(float width) {
		final float screenWidth = getScreenWidthDp();
		if (width >= screenWidth) {
			columns = 1;
		} else {
			columns = (int) (screenWidth / width);
		}
	}

	public int getColumns() {
		return columns;
	}


	protected float getScreenWidthDp() {
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics met = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(met);
		return met.widthPixels / met.density;
	}

	public BucketListAdapter(Activity activity, List<T> data, Integer columns) {
		super(activity, 0, data);
		this.activity = activity;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		// Ceiling division turns the item count into a row count: 7 items in 3 columns give (7 +
		// 2) / 3 = 3 rows, and 0 items give 0 rows.
		return (super.getCount() + columns - 1) / columns;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public T getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = null;
		if (convertView != null) {
			row = (LinearLayout)convertView;
		} else {
			row = new LinearLayout(activity);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			row.setOrientation(LinearLayout.HORIZONTAL);
		}
		FrameLayout cell = null;
		int childIdx = 0;
		// Row p covers item indexes p*columns through p*columns+columns-1, so row 2 with 3 columns
		// shows items 6, 7 and 8.
		for (int ix=position*columns;
				ix<position*columns+columns; ix++) {
			// A reused row keeps its cells, and the cell's existing child view is handed to
			// bindView to be refilled.
			if (childIdx < row.getChildCount()) {
				cell = (FrameLayout)row.getChildAt(childIdx);
				if (ix < super.getCount()) {
					View view = cell.getChildAt(0);
					if (view == null) {
						cell.addView(bindView(ix, getItem(ix), null));
					} else {
						bindView(ix, getItem(ix), view);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					// Slots past the last item in the final row keep their cell so the row layout
					// holds, and any old child is hidden with GONE.
					View view = cell.getChildAt(0);
					if (view != null) view.setVisibility(View.GONE);
				}
			} else {
				cell = new FrameLayout(activity);
				// Width 0 with weight 1 gives every cell an equal share of the row.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				cell.setLayoutParams(lp);
				if (ix < super.getCount())
					cell.addView(bindView(ix, getItem(ix), null));
				row.addView(cell);
			}
			childIdx++;
		}
		return row;
	}
	
	/**
	 * When view is null, this must return a new view. Otherwise it updates the given view, and the
	 * returned value is ignored on that path.
	 */
	protected abstract View bindView(final int position, T data, View view);
}
