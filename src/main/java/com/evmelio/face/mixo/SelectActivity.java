/*
 * Lets the user pick two photos, one for each slot, either from PicSelectActivity or from a grid
 * of earlier picks, and then starts ProcessActivity with both. Picks that come back from the
 * picker are stored as type-2 rows in HistoryDatabase and added to the front of the history grid.
 * The slots hold only a path until processing starts, when each slot's size and data strings are
 * reloaded from that table. init runs only after storage permission is granted, either directly
 * from onCreate or through onPermissionGranted, so historyAdapter stays null until then. A banner
 * ad is set up in onCreate, after consent if the policy needs it, and is paused, resumed and
 * destroyed along with the activity.
 */
package com.evmelio.face.mixo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvitia.base.listview.ImageLoader;
import com.velvitia.base.ui.ExpandableGridView;
import com.velvitia.base.util.DialogUtil;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.FileUtils;
import com.velvitia.base.util.ImageUtil;
import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.util.AdConfig;
import com.evmelio.face.mixo.util.AdLoader;
import com.evmelio.face.mixo.util.BannerAdManager;
import com.evmelio.face.mixo.util.HistoryDatabase;
import com.evmelio.face.mixo.util.PhotoRecord;

import java.util.ArrayList;

public class SelectActivity extends PermissionActivity implements View.OnClickListener{
	ImageView leftView = null;
	ImageView rightView = null;
	ExpandableGridView historyGrid = null;
	
	BannerAdManager adBannerManager = null;	
	AdLoader adLoader = null;
	/**
	 * Loaded in onCreate before setupAds, which reads its ad type.
	 */
	AdConfig adConfig = new AdConfig();
	
	HistoryAdapter historyAdapter = null;
	
	/**
	 * These request codes also tell onActivityResult which slot receives the picked photo.
	 */
	public static final int REQUEST_LEFT = 0;
	public static final int REQUEST_RIGHT = 1;
	
	/**
	 * The two photo slots. Each is empty as PhotoRecord.isEmpty reports and is filled through
	 * assignSlot.
	 */
	PhotoRecord leftSlot = new PhotoRecord();
	PhotoRecord rightSlot = new PhotoRecord();

	/**
	 * Fills width, height, pointData and extraData from the type-2 history row for slot.path.
	 * Returns false and leaves the slot as it is when no row matches. Columns used: 3 is the data
	 * string, 4 and 5 are width and height, 8 is the extra data.
	 */
	private boolean loadSlotFromDb(PhotoRecord slot) {
		// A fresh database handle is opened and closed on every call.
		HistoryDatabase db = new HistoryDatabase(getApplicationContext());
        db.open();
        Cursor c = db.queryLocal(slot.path, 2);
        // No matching row returns false, and startProcessing then drops the entry from history.
        if(c.getCount() == 0)
        {
        	c.close();
            db.close();
            return false;
        }

        String data = null;
        long id, dateTaken;
        String path;
        int width, height;
        // Only the first matching row is read.
        c.moveToFirst();
        id = c.getLong(0);
        path = c.getString(1);
        dateTaken = c.getLong(2);
        data = c.getString(3);
        width = c.getInt(4);
        height = c.getInt(5);
        String extraData = c.getString(8);
        // Cursor and database are closed before the slot fields are written.
        c.close();
        db.close();

        slot.width = width;
        slot.height = height;
        slot.pointData = data;
        slot.extraData = extraData;

        return true;
	}

    private void showAd(boolean personalized, boolean isConsent) {
    	// With no ad type set, no banner manager is created, so the lifecycle hooks below skip
    	// ads.
    	if (adConfig.getAdType() == AdConfig.AD_TYPE_NONE) {
    		return;
		}
        LinearLayout lin = findViewById(R.id.select_lin_advertise);
        adBannerManager = new BannerAdManager(this, this, lin, adConfig.getAdType(), personalized, isConsent);
    }
    
    @Override
    void onPermissionGranted(int from) {
    	initAfterPermission();
    }
    
    @Override
    void onPermissionDenied(int from) {
    }
    
    private void initAfterPermission() {
    	init();
    }

    private void setupAds() {
		AdLoader.AdPolicy policy = AdLoader.POLICY;
		// There are three cases. If consent is needed and given, the stored personalization choice
		// is used. If consent is needed but missing, the ad waits for the AdLoader callback. If
		// consent is not needed, personalized ads are shown with the consent flag false.
		if (policy.isConsentRequired(this)) {
			if (policy.hasConsent(this)) {
				showAd(policy.isPersonalized(this), true);
			}
			else {
				// ask for consent first, then show the ad
				adLoader = new AdLoader(this, this, new AdLoader.AdLoadListener() {
					@Override
					public void onAdLoaded(boolean personalized) {
						showAd(adLoader.isPersonalized(), true);
					}
				},
						false);
			}
		}
		else {
			showAd(true, false);
		}
	}
    
	private void loadHistory() {
		// Before init has built the adapter, the method does nothing.
		if(historyAdapter == null)
			return;
		// Cleared first so that a reload replaces the list instead of adding to it.
		historyAdapter.clear();
		HistoryDatabase db = new HistoryDatabase(getApplicationContext());                
        db.open();                
        Cursor c = db.queryLocalOfType(2);
        if(c.getCount() == 0)
        {
        	c.close();
            db.close();
            return;
        }
        long id, dateTaken;
        String path;
        int width, height;
        // Rows are walked from last to first, and addToHistory inserts each at index 0, so the
        // grid keeps the cursor's order. With rows A, B, C, the steps give [C], then [B, C], then
        // [A, B, C].
        c.moveToLast();
        while(!c.isBeforeFirst())
        {
        	id = c.getLong(0);
        	path = c.getString(1);
        	dateTaken = c.getLong(2);
        	String data = c.getString(3);
        	width = c.getInt(4);
        	height = c.getInt(5);
        	// Null or empty paths are skipped.
        	if(path != null && path.length() > 0)
        		historyAdapter.addToHistory(path);
        	c.moveToPrevious();
        }
        c.close();
        db.close();
	}
	
	private void deleteHistoryItem(int pos)
	{
		if(historyAdapter == null)
			return;
		// getItem returns null past the end, so the click listeners check the position before this
		// is reached.
		String fileName = (String)historyAdapter.getItem(pos);
		removeHistory(fileName);
	}
	
    private void removeHistory(String fileName) {
    	HistoryDatabase db = new HistoryDatabase(getApplicationContext());                
        db.open();         	
        // The database row is deleted first, then the adapter entry, and the grid is redrawn.
        db.deleteLocal(fileName, 2);
        db.close();
        
    	historyAdapter.removeFromHistory(fileName);
    	historyAdapter.notifyDataSetChanged();		
	}

	private void onImageClicked(boolean isLeft) {
    	PhotoRecord slot;
    	ImageView view;
    	if(isLeft)
    	{
    		slot = leftSlot;
    		view = leftView;
    	}
    	else
    	{
    		slot = rightSlot;
    		view = rightView;
    	}    
        
        // Tapping an empty slot opens the picker; tapping a filled slot clears it and its
        // thumbnail.
        if(slot.isEmpty()) {
        	openPicSelect(isLeft);
        }
        else {
        	Logger.logVerbose("onTouchImageView : " + isLeft + ", resetSelInfo");
        	slot.reset();
        	loadThumbnail(view, null);
            updateInstructions();                	
        }        	
	}	
	
	private void confirmDelete(final int position) {
		// The item is deleted only after the user confirms.
		DialogUtil.showConfirmDialog(this, 0, R.string.delete, R.string.delete_msg, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick( DialogInterface dialog, int id) {	    		
	    		deleteHistoryItem(position);
	    	}
	    });			
	}
	
	private void onHistoryClicked(String fileName) {
		// History taps fill the left slot first and then the right; when both are full, a tap does
		// nothing. The same file cannot fill both slots: if the right slot holds X and the left is
		// empty, tapping X again just returns.
		if(leftSlot.isEmpty())
    	{
    		if(rightSlot.isEmpty() == false && rightSlot.path.equals(fileName))
    			return;
    		assignSlot(true, fileName);
    	}
    	else
    	{
    		if(rightSlot.isEmpty()) // if right is empty
    		{
    			if(leftSlot.isEmpty() == false && leftSlot.path.equals(fileName))
    				return;
    			assignSlot(false, fileName);    			
    		}
    	}		
	}

	/**
	 * Only path is set here; startProcessing fills the other fields through loadSlotFromDb.
	 */
	private void assignSlot(boolean isLeft, String fileName)
	{
		PhotoRecord slot;
    	ImageView view;
    	if(isLeft)
    	{
    		slot = leftSlot;
    		view = leftView;
    	}
    	else
    	{
    		slot = rightSlot;
    		view = rightView;
    	}
    	slot.path = fileName;
    	loadThumbnail(view, fileName);
        updateInstructions();
	}
	
	private void init() {
		// The start button and both slots all go through onClick.
		findViewById(R.id.select_btn_test).setOnClickListener(this);
		
		leftView = findViewById(R.id.select_iv_left);
		rightView = findViewById(R.id.select_iv_right);

		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		
		historyAdapter = new HistoryAdapter(this);
		historyGrid = findViewById(R.id.select_grid_hist);
		historyGrid.setExpanded(true);
		historyGrid.setAdapter(historyAdapter);
		historyGrid.setLongClickable(true);
		historyGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Positions past the item count are ignored; the item-click listener below applies
				// the same check.
				if(position >= historyAdapter.getCount())
					return false;
				confirmDelete(position);
				return true;
			}
		});
		historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position >= historyAdapter.getCount())
					return;
				String fileName = (String) historyAdapter.getItem(position);
				onHistoryClicked(fileName);
			}
		});
		
		loadHistory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select);
		
		adConfig.load(getApplicationContext());
        setupAds();

		// On false, a prompt is in flight and init waits for onPermissionGranted.
		if(checkPermissions())		
			initAfterPermission();
	}			
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		if (adBannerManager != null) {
			// The banner is released after the activity's own teardown.
			adBannerManager.destroy(false);
		}
	}	
	
	@Override
	protected void onPause() {		
		if (adBannerManager != null) {
			// Ads are paused before super.onPause, and in onResume they are resumed before
			// super.onResume.
			adBannerManager.pauseAds(true);
		}

		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (adBannerManager != null) {
			adBannerManager.resumeAds();
		}

		super.onResume();		
	}
	
	private void loadThumbnail(ImageView view, String path) {
		// A null path clears the thumbnail.
		if(path == null) {
			view.setImageBitmap(null);
        }
        else {
        	Bitmap bitmap = ImageUtil.loadBitmap(this, path, 80);
        	view.setImageBitmap(bitmap);
        }		
	}

	private void openPicSelect(boolean isLeft) {
		Intent intent = new Intent(this, PicSelectActivity.class);
    	// The request code records which slot the picked photo goes into.
    	if(isLeft)
    	{
    		startActivityForResult(intent, REQUEST_LEFT);
    	}
    	else
    	{
    		startActivityForResult(intent, REQUEST_RIGHT);
    	}
	}
	
	private void startProcessing() {
		// The checks run in order: both slots filled, both files on disk, both history rows
		// present. The first failure removes that entry from history and stops with an error
		// dialog.
		if (leftSlot.isEmpty() || rightSlot.isEmpty()) {
			DialogUtil.showTitledResDialog(this, R.string.need_more_face, R.string.need_more_face_des);
            return;
        }    	    	
		
		if (!FileUtils.fileExists(leftSlot.path)) {
        	removeHistory(leftSlot.path);
        	DialogUtil.showTitledResDialog(this, R.string.error, R.string.error_file);
            return;
        }        
        if (!FileUtils.fileExists(rightSlot.path)) {
        	removeHistory(rightSlot.path);
        	DialogUtil.showTitledResDialog(this, R.string.error, R.string.error_file);
            return;
        }
        
        if(!loadSlotFromDb(leftSlot))
        {
        	removeHistory(leftSlot.path);
        	DialogUtil.showTitledResDialog(this, R.string.error, R.string.error_file);
            return;
        }
       
        if(!loadSlotFromDb(rightSlot))
        {
        	removeHistory(rightSlot.path);
        	DialogUtil.showTitledResDialog(this, R.string.error, R.string.error_file);
            return;
        }

		// Extras for the left slot end in 0 and those for the right slot end in 1.
		PhotoRecord slot = leftSlot;
        Intent intent = new Intent(SelectActivity.this, ProcessActivity.class);
        intent.putExtra("path0", slot.path);
        intent.putExtra("data_array0", slot.pointData);
        intent.putExtra("width0", slot.width);
        intent.putExtra("height0", slot.height);
        intent.putExtra("extra_data0", slot.extraData);

        slot = rightSlot;
        intent.putExtra("path1", slot.path);
        intent.putExtra("data_array1", slot.pointData);
        intent.putExtra("width1", slot.width);
        intent.putExtra("height1", slot.height);
        intent.putExtra("extra_data1", slot.extraData);

		startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.select_btn_test : 
			startProcessing();
			break;
			
		case R.id.select_iv_left :
			onImageClicked(true);
			break;
		case R.id.select_iv_right :
			onImageClicked(false);
			break;
		}			
	}
	
	private void updateInstructions(){
		// when left is empty
		if(leftSlot.isEmpty()) 
		{
			findViewById(R.id.select_tv_instruction_left).setVisibility(View.VISIBLE);
			findViewById(R.id.select_tv_instruction_right).setVisibility(View.GONE);        	
		}
		else
		{			
			if(rightSlot.isEmpty()) // if right is empty
			{
				findViewById(R.id.select_tv_instruction_left).setVisibility(View.GONE);
				findViewById(R.id.select_tv_instruction_right).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.select_tv_instruction_left).setVisibility(View.INVISIBLE);
				findViewById(R.id.select_tv_instruction_right).setVisibility(View.GONE);				
			}
		}
	}	
	
	/**
	 * Holds history file paths in grid order, with index 0 first and no path repeated.
	 */
	class HistoryAdapter extends BaseAdapter
	{
		private Context context = null;
		private ImageLoader imageLoader = null;
		ArrayList<String> items = new ArrayList<String>();
		int displayWidth = 0;
		
		public HistoryAdapter(Context c)
		{
			context = c;
			imageLoader = new ImageLoader(c);
			WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display disp = mgr.getDefaultDisplay();
			displayWidth = disp.getWidth();
		}
		
		/**
		 * A path already in the list is moved to the front and false is returned; a new path is
		 * inserted at the front and true is returned.
		 */
		public boolean addToHistory(String fileName)
		{			
			for(int i=0; i<items.size(); i++)
			{
				if(items.get(i).equals(fileName))
				{
					String str = items.remove(i);
					items.add(0, str);
					return false;
				}
			}			
			items.add(0, fileName);
			return true;
		}
		
		/**
		 * Removes only the first match; an unknown name leaves the list unchanged.
		 */
		public void removeFromHistory(String fileName) {
			for(int i=0; i<items.size(); i++)
			{
				if(items.get(i).equals(fileName))
				{
					items.remove(i);
					break;
				}
			}
		}
		
		public void clear()
		{
			items.clear();
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if(items.size() <= position)
				return null;
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView view = null;
			
			// Each new cell is 70 dp square with 7 dp of padding and is reused later through
			// convertView.
			if(convertView == null)
			{
				view = new ImageView(context);
				int imageSize = DisplayUtil.dpToPx(context, 70);
				int imagePad = DisplayUtil.dpToPx(context, 7);
				view.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));			
				view.setAdjustViewBounds(true);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setPadding(imagePad, imagePad, imagePad, imagePad);
			}
			else
			{
				view = (ImageView) convertView;
			}
			if(position < items.size())
			{
				String fileName = items.get(position);
				// The ImageLoader sets this cell's picture from the file path.
				imageLoader.displayImage(fileName, view);
			}
			return view;
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Apart from the failed-load case, which returns early, every result goes on to
		// super.onActivityResult, where PermissionActivity handles the return from settings.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == REQUEST_LEFT || requestCode == REQUEST_RIGHT)
			{
				String fileName = data.getStringExtra("path");
				String processData = data.getStringExtra("data_array");
				int width = data.getIntExtra("width", 0);
				int height = data.getIntExtra("height", 0);
				
				Logger.logFormatted("path : %s", fileName);
				Logger.logFormatted("data : %s", processData);
				Logger.logFormatted("wh [%d/%d]", width, height);
				
				// A missing path or data string, or a size that is not positive, counts as a
				// failed load; a missing width extra, for example, reads as 0.
				if(fileName == null || fileName.length() == 0 || processData == null || processData.length() == 0
					|| width <= 0 || height <= 0)
				{
					String message = "Error : load failed";
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					// REQUEST_LEFT fills the left slot and REQUEST_RIGHT the right one.
					recordSelection(fileName, processData, width, height, requestCode==REQUEST_LEFT);
				}				
			}			
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void recordSelection(String fileName, String data, int width, int height, boolean isLeft)
	{
		String exData = "";
		HistoryDatabase db = new HistoryDatabase(getApplicationContext());
        db.open();

        // Stored as type 2, the same type every query and delete in this class uses, with empty
        // extra data.
        db.insertLocal(fileName, data, width, height, 2, exData, true, "13.2,11.217843");
		db.close();

		// The pick goes to the front of the grid and is placed in its slot.
		historyAdapter.addToHistory(fileName);
		historyAdapter.notifyDataSetChanged();
		assignSlot(isLeft, fileName);
	}
}
