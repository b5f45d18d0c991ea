/*
 * Screen that takes two face photos, each passed in intent extras as a path, a point-data string
 * and a size with key suffix 0 or 1, and draws them together on a ResultSurfaceView. Once
 * permissions allow, init() wires the views and a Handler; the first onResume() then builds both
 * FaceWarp models on a background task, gives them to the surface and steps it with runNextDraw().
 * The surface calls back play(), pause() and rewind(): play starts a self-repeating redraw
 * message, pause stops it and offers the next-step box, and rewind prepares the drawer again off
 * the UI thread. The busy flag, set around loading and saving, makes clicks and saves do nothing
 * until it is cleared. The share box saves the current bitmap to the gallery or writes it to a
 * JPEG and shares it, while a banner ad and a popup app list depend on the loaded AdConfig.
 */
package com.evmelio.face.mixo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvitia.base.faceinfo.FaceShape2;
import com.velvitia.base.moreapp.AppItem;
import com.velvitia.base.moreapp.OnAppClickListener;
import com.velvitia.base.util.FileUtils;
import com.velvitia.base.util.ImageUtil;
import com.velvitia.base.util.Logger;
import com.velvitia.base.util.LinearLayoutAnim;
import com.evmelio.face.mixo.moreapp.MoreAppBannerController;
import com.evmelio.face.mixo.surface.ResultSurfaceView;
import com.evmelio.face.mixo.surface.SurfaceListener;
import com.evmelio.face.mixo.util.AdConfig;
import com.evmelio.face.mixo.util.AdLoader;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.BannerAdManager;
import com.evmelio.face.mixo.util.BitmapUtil;
import com.evmelio.face.mixo.util.CommonUtil;
import com.evmelio.face.mixo.util.FaceWarp;
import com.evmelio.face.mixo.util.PhotoRecord;

import java.util.ArrayList;
import java.util.List;

public class ProcessActivity extends PermissionActivity
        implements View.OnClickListener, SurfaceListener {

    static final int TAB_BASIC = 0;

    static final int TAB_EYE = 1;

    static final int TAB_FACELINE = 2;

    /**
     * Extra keys for the first photo; the _1 keys below carry the second, and onCreate() reads
     * both sets into leftData and rightData.
     */
    public static final String EXTRA_PATH_0 = "path0";
    public static final String EXTRA_DATA_ARRAY_0 = "data_array0";
    public static final String EXTRA_WIDTH_0 = "width0";
    public static final String EXTRA_HEIGHT_0 = "height0";
    public static final String EXTRA_EXTRA_DATA_0 = "extra_data0";

    public static final String EXTRA_PATH_1 = "path1";
    public static final String EXTRA_DATA_ARRAY_1 = "data_array1";
    public static final String EXTRA_WIDTH_1 = "width1";
    public static final String EXTRA_HEIGHT_1 = "height1";
    public static final String EXTRA_EXTRA_DATA_1 = "extra_data1";

    static {
        // A missing native library is only printed here, so class loading and the activity still
        // go on.
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled from the intent in onCreate() and passed, left first, to FaceLoadTask.
     */
    PhotoRecord leftData = new PhotoRecord();
    PhotoRecord rightData = new PhotoRecord();

    /**
     * Null until init() runs, which needs permissions; most methods check it before use.
     */
    ResultSurfaceView surfaceView = null;

    /**
     * Written on the FaceLoadTask background thread and then handed to the surface together.
     */
    FaceWarp leftModel = null;
    FaceWarp rightModel = null;

    /**
     * Created in initHandler() and set back to null in onDestroy(), so play() and pause() check it
     * first.
     */
    Handler handler = null;
    /**
     * Set while faces load or an image saves; onClick() and saveImage() return at once while it is
     * true.
     */
    boolean busy = false;

    /**
     * Set in onPause() and cleared in onResume() once the faces are loaded, so onResume() can tell
     * a return to a set-up screen from the first load.
     */
    boolean paused = false;


    BannerAdManager adBanner = null;
    AdLoader adLoader = null;
    MoreAppBannerController moreAppPanel = null;
    AdConfig appConfig = new AdConfig();

    /**
     * Playing-state notices from the surface are not acted on; the frame loop is driven by play()
     * and pause() instead.
     */
    @Override
    public void setPlaying(boolean playing) {

    }

    /**
     * Builds both face models off the UI thread; the result, 1 for success and 0 for any failure,
     * reaches onFacesLoaded() on the UI thread.
     */
    class FaceLoadTask extends AsyncTask<PhotoRecord, Integer, Integer> {

        @Override
        protected Integer doInBackground(PhotoRecord... array) {
            // execute(leftData, rightData) passes exactly two records; fewer, a surface not yet
            // set up or a null record all return 0, which closes the activity through
            // onFacesLoaded().
            if (array.length < 2) {
                return 0;
            }
            PhotoRecord record0 = array[0];
            PhotoRecord record1 = array[1];

            if (surfaceView == null) {
                return 0;
            }
            if (record0 == null || record1 == null) {
                return 0;
            }

            Logger.logVerbose("left array : " + record0.pointData);
            Logger.logVerbose("right_array : " + record1.pointData);

            // Both models are built and prepared on the background thread. setImages() is called
            // only after both are ready.
            FaceShape2 fLeft = new FaceShape2(record0.pointData);
            leftModel = new FaceWarp(fLeft, record0.path, record0.width, record0.height);
            leftModel.loadImage(ProcessActivity.this);

            FaceShape2 fRight = new FaceShape2(record1.pointData);
            rightModel = new FaceWarp(fRight, record1.path, record1.width, record1.height);
            rightModel.loadImage(ProcessActivity.this);


            // The output size comes from AppState for this context, not from either photo's width
            // and height.
            ImageUtil.ImageSize size = AppState.computeTargetSize(ProcessActivity.this);

            surfaceView.setImages(size, leftModel, rightModel);

            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onFacesLoaded(integer);
            super.onPostExecute(integer);
        }

        @Override
        protected void onCancelled() {
            // A cancelled load is treated like a failed one, so the activity also shows the load
            // error and finishes.
            onFacesLoaded(0);
            super.onCancelled();
        }
    }

    /**
     * Runs the surface's filter off the UI thread and logs how many milliseconds it took;
     * finishing and cancelling both clear busy through onFilterDone().
     */
    class FilterTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            int dstValue = params[0];
            long filterStart = System.currentTimeMillis();


            surfaceView.applyFilter();

            long filterEnd = System.currentTimeMillis();


            Logger.logVerbose("Filter Time : " + (filterEnd - filterStart));

            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onFilterDone();
            super.onPostExecute(integer);
        }

        @Override
        protected void onCancelled() {
            onFilterDone();
            super.onCancelled();
        }
    }

    void onFilterDone() {
        setBusy(false);
    }

    /**
     * Runs on the UI thread after FaceLoadTask; busy is cleared in both cases, then 0 ends the
     * screen and any other value starts the first drawer step.
     */
    void onFacesLoaded(int value) {

        setBusy(false);
        if (value == 0) {
            showErrorAndFinish("Error : Load image");
        } else {
            runNextDraw();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_process);


        // The ad config is loaded before initAdLoader() so its ad type is ready when
        // initAdBanner() reads it from the ad callback.
        appConfig.load(getApplicationContext());

        Intent intent = getIntent();


        leftData.path = intent.getStringExtra(EXTRA_PATH_0);
        leftData.pointData = intent.getStringExtra(EXTRA_DATA_ARRAY_0);
        // A missing width or height extra becomes 0; whether that record counts as usable is
        // decided by isComplete() below.
        leftData.width = intent.getIntExtra(EXTRA_WIDTH_0, 0);
        leftData.height = intent.getIntExtra(EXTRA_HEIGHT_0, 0);
        leftData.extraData = intent.getStringExtra(EXTRA_EXTRA_DATA_0);


        rightData.path = intent.getStringExtra(EXTRA_PATH_1);
        rightData.pointData = intent.getStringExtra(EXTRA_DATA_ARRAY_1);
        rightData.width = intent.getIntExtra(EXTRA_WIDTH_1, 0);
        rightData.height = intent.getIntExtra(EXTRA_HEIGHT_1, 0);
        rightData.extraData = intent.getStringExtra(EXTRA_EXTRA_DATA_1);


        // Any incomplete record ends the screen with RESULT_CANCELED before ads, permissions or
        // views are touched.
        if (!leftData.isComplete() || !rightData.isComplete()) {
            showErrorAndFinish("Data error : please try again!");
            return;
        }

        // Ads start loading whether or not permissions are granted yet.
        initAdLoader();

        // If permissions still have to be asked, initAll() waits for onPermissionGranted(); until
        // then surfaceView is null and onResume() starts no loading.
        if (checkPermissions()) {
            initAll();
        }

    }

    @Override
    void onPermissionGranted(int requestCode) {
        initAll();
    }

    /**
     * On denial init() never runs, so no click listeners are set and no faces are loaded.
     */
    @Override
    void onPermissionDenied(int requestCode) {

    }

    /**
     * Used both for bad intent data and for a failed face load; the caller gets RESULT_CANCELED.
     */
    private void showErrorAndFinish(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Fades out all three bottom panels so callers can then fade in exactly the one they need.
     */
    private void hideBottomBoxes() {
        setBoxVisibility(R.id.process_lin_toolbox, false);
        setBoxVisibility(R.id.process_lin_nextbox, false);
        setBoxVisibility(R.id.process_lin_sharebox, false);
    }

    /**
     * Called from the AdLoader callback once an ad has loaded; with ad type NONE no banner manager
     * is made and adBanner stays null.
     */
    private void initAdBanner() {

        if (appConfig.getAdType() == AdConfig.AD_TYPE_NONE) {
            return;
        }

        LinearLayout layContent = findViewById(R.id.process_lin_advertise);
        adBanner = new BannerAdManager(this, this, layContent, appConfig.getAdType(), adLoader.getAdMobId(), adLoader.getAdFitId());
    }

    private void initHandler() {
        // Message 0 starts the surface running, 1 redraws once, and 2 redraws and reposts itself,
        // which forms the animation loop.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (surfaceView != null) {
                            surfaceView.setRunning(true);
                        }

                        break;
                    case 1:

                        if (surfaceView != null) {
                            surfaceView.invalidate();
                        }
                        break;
                    case 2:
                        if (surfaceView != null) {
                            long start = System.currentTimeMillis();
                            surfaceView.invalidate();
                            long end = System.currentTimeMillis();
                            // next frame about 10 ms after the last one, but never sooner than 4 ms
                            int wait = (int) (10 - (end - start));
                            // For example, a 3 ms redraw gives a 7 ms wait, while a 9 ms redraw
                            // gives 1 ms, which is raised to 4.
                            if (wait < 4) {
                                wait = 4;
                            }
                            // The loop goes on until message 2 is removed by pause(), rewind(),
                            // onPause() or onDestroy(), or until surfaceView is null.
                            handler.sendEmptyMessageDelayed(2, wait);
                        }

                        break;

                }
                return true;
            }
        });
    }

    private void initAll() {
        // init() runs first so the surface and click listeners exist before the handler that
        // drives the surface is created.
        init();
        initHandler();
        initMoreApp();
    }

    private void initAdLoader() {
        adLoader = new AdLoader(this, this, new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(boolean personalized) {
                initAdBanner();
            }
        }, false);
    }

    /**
     * Gives the selected background to the tab with this id and the plain one to the other three;
     * an id that is none of the four tabs changes nothing.
     */
    private void highlightTab(int id) {

        if (id == R.id.process_linbtn_layout_basic) {
            findViewById(R.id.process_linbtn_layout_basic).setBackgroundResource(R.drawable.selector_process_toolbtn_select);
            findViewById(R.id.process_linbtn_layout_eye).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_faceline).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_halfmix).setBackgroundResource(R.drawable.selector_process_toolbtn);
        } else if (id == R.id.process_linbtn_layout_eye) {
            findViewById(R.id.process_linbtn_layout_basic).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_eye).setBackgroundResource(R.drawable.selector_process_toolbtn_select);
            findViewById(R.id.process_linbtn_layout_faceline).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_halfmix).setBackgroundResource(R.drawable.selector_process_toolbtn);
        } else if (id == R.id.process_linbtn_layout_faceline) {
            findViewById(R.id.process_linbtn_layout_basic).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_eye).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_faceline).setBackgroundResource(R.drawable.selector_process_toolbtn_select);
            findViewById(R.id.process_linbtn_layout_halfmix).setBackgroundResource(R.drawable.selector_process_toolbtn);
        } else if (id == R.id.process_linbtn_layout_halfmix) {
            findViewById(R.id.process_linbtn_layout_basic).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_eye).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_faceline).setBackgroundResource(R.drawable.selector_process_toolbtn);
            findViewById(R.id.process_linbtn_layout_halfmix).setBackgroundResource(R.drawable.selector_process_toolbtn_select);
        }
    }

    private void init() {
        surfaceView = findViewById(R.id.process_surface);
        // Registering this activity as the surface's callback is what lets the surface call
        // play(), pause() and rewind() here.
        surfaceView.setCallback(this);

        findViewById(R.id.process_linbtn_next_draw).setOnClickListener(this);

        findViewById(R.id.process_linbtn_layout_basic).setOnClickListener(this);
        findViewById(R.id.process_linbtn_layout_eye).setOnClickListener(this);
        findViewById(R.id.process_linbtn_layout_faceline).setOnClickListener(this);
        findViewById(R.id.process_linbtn_layout_halfmix).setOnClickListener(this);

        findViewById(R.id.process_linbtn_share).setOnClickListener(this);
        findViewById(R.id.process_linbtn_share_cancel).setOnClickListener(this);
        findViewById(R.id.process_linbtn_share_save).setOnClickListener(this);
        findViewById(R.id.process_linbtn_share_share).setOnClickListener(this);
    }

    @Override
    public void play() {

        // Starts the message-2 redraw loop; before initHandler() or after onDestroy() the handler
        // is null and nothing happens.
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }

    }

    @Override
    public void pause() {



        if (handler != null) {
            handler.removeMessages(2);
        }


        // Stopping the loop and then showing the next box lets the user advance to the following
        // drawer step.
        setBoxVisibility(R.id.process_lin_nextbox, true);


        Logger.logVerbose("onAnimationend-------------------------");
    }

    public void saveImage() {

        if (busy) {
            return;
        }

        if (surfaceView == null) {
            return;
        }

        if (surfaceView == null) {
            return;
        }
        // busy stays set until the gallery save reports back through onSaved(), or is cleared at once
        // when there is no bitmap to save.
        setBusy(true);
        // The folder is a subfolder of the pictures directory named by CommonUtil.saveFolder.
        String folder = FileUtils.getPicturesSubdirPath(this, CommonUtil.saveFolder);
        Bitmap saveBitmap = surfaceView.getBitmapForSave();

        if (saveBitmap != null) {
            BitmapUtil.saveToGallery(this, folder, this, saveBitmap, new BitmapUtil.OnSaveListener() {
                @Override
                public void onSaved() {
                    setBusy(false);
                }
            });
        } else {
            setBusy(false);
        }
    }

    @Override
    public void rewind() {

        // All pending messages are dropped, ending the redraw loop, before the drawer is prepared
        // again on a background thread.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        new PrepareTask().execute(1);
    }

    void setBusy(boolean value) {
        busy = value;
    }

    /**
     * doInBackground() always returns 1, so a normal finish clears busy, while cancellation passes
     * 0 and leaves busy as it was.
     */
    class PrepareTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            if (surfaceView != null) {
                surfaceView.prepareDrawer();
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onPrepareDone(integer);
            super.onPostExecute(integer);
        }

        @Override
        protected void onCancelled() {
            onPrepareDone(0);
            super.onCancelled();
        }


    }

    void onPrepareDone(int value) {
        if (value > 0) {
            setBusy(false);
        }
    }

    @Override
    public void onClick(View view) {

        // Every button is ignored while loading or saving, and before init() has set up the
        // surface.
        if (busy) {
            return;
        }

        if (surfaceView == null) {
            return;
        }

        int id = view.getId();

        // The four tabs map to the surface's four modes in order. runNextDraw() also selects
        // MODE_HALF.
        if (id == R.id.process_linbtn_layout_basic) {

            surfaceView.setCurrentDST(ResultSurfaceView.MODE_BLEND);
            highlightTab(id);

        } else if (id == R.id.process_linbtn_layout_eye) {


            surfaceView.setCurrentDST(ResultSurfaceView.MODE_FADE);
            highlightTab(id);

        } else if (id == R.id.process_linbtn_layout_faceline) {


            surfaceView.setCurrentDST(ResultSurfaceView.MODE_LINE);
            highlightTab(id);


        } else if (id == R.id.process_linbtn_layout_halfmix) {
            surfaceView.setCurrentDST(ResultSurfaceView.MODE_HALF);
            highlightTab(id);
        } else if (id == R.id.process_linbtn_share) {
            // Showing the share box hides the tool and next boxes and slides in the app list; the
            // cancel branch below reverses both.
            hideBottomBoxes();
            setBoxVisibility(R.id.process_lin_sharebox, true);
            toggleMoreApp(true);
        } else if (id == R.id.process_linbtn_next_draw) {

            runNextDraw();
        } else if (id == R.id.process_linbtn_share_cancel) {
            hideBottomBoxes();
            setBoxVisibility(R.id.process_lin_toolbox, true);
            toggleMoreApp(false);
        } else if (id == R.id.process_linbtn_share_save) {
            saveImage();
            // CommonUtil.counter is a shared static count of save and share taps, raised even when
            // nothing ends up saved or shared.
            CommonUtil.counter++;
        } else if (id == R.id.process_linbtn_share_share) {
            shareImage();
            CommonUtil.counter++;
        }

    }

    private void runNextDraw() {
        // switchDrawer() returns true on the last step, which brings up the tool box with the
        // half-mix tab and MODE_HALF selected; on earlier steps every bottom box stays hidden
        // until the surface calls pause().
        if (surfaceView != null) {

            hideBottomBoxes();
            boolean lastStep = surfaceView.switchDrawer();
            Logger.logVerbose("processNextDrawer : " + lastStep);

            if (lastStep) {

                setBoxVisibility(R.id.process_lin_toolbox, true);

                highlightTab(R.id.process_linbtn_layout_halfmix);

                surfaceView.setCurrentDST(ResultSurfaceView.MODE_HALF);
            }


        }
    }

    private void shareImage() {

        if (surfaceView == null) {
            return;
        }

        String filePath = FileUtils.getShareImagePath(this, CommonUtil.saveFolder);

        // A null path skips sharing without any message, while a null bitmap shows a toast.
        if (filePath != null) {

            Bitmap saveBitmap = surfaceView.getBitmapForSave();
            if (saveBitmap == null) {
                Toast.makeText(this, "Error in share! please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            // The bitmap is written as a JPEG at quality 100 to that path, and the same path is
            // then passed to CommonUtil.shareImage().
            ImageUtil.saveJpeg(saveBitmap, filePath, 100);

            CommonUtil.shareImage(this, filePath);
        }

    }

    /**
     * Slides a panel in or out from the bottom, unlike setBoxVisibility(), which fades it.
     */
    private void animateBoxIn(int id, boolean show) {
        LinearLayout panel = findViewById(id);

        LinearLayoutAnim.toggleLayoutSlideBottom(panel, getApplicationContext(), show);
    }

    private void setBoxVisibility(int id, boolean show) {
        LinearLayout panel = findViewById(id);

        LinearLayoutAnim.toggleLayoutFade(panel, getApplicationContext(), show);
    }

    private void toggleMoreApp(boolean turnOn) {

        // This local panel view shadows the MoreAppBannerController field, which is reached through
        // this.moreAppPanel. That field is set in initMoreApp(), which runs before any click can
        // get here.
        LinearLayout moreAppPanel = findViewById(R.id.process_lin_popup_banner);


        if (turnOn) {


            // The popup is built only while hidden, so repeated taps do not rebuild it, and it is
            // shown only if showPopupBanner() returns true.
            if (moreAppPanel.getVisibility() == View.GONE) {


                // Each entry is copied into a new AppItem, so the popup never holds the items
                // stored in appConfig.
                List<AppItem> list = new ArrayList<>();

                for (int i = 0; i < appConfig.getMoreAppList().size(); i++) {
                    AppItem item = appConfig.getMoreAppList().get(i);
                    AppItem copy = new AppItem();
                    copy.imageUrl = item.imageUrl;
                    copy.title = item.title;
                    copy.link = item.link;

                    list.add(copy);
                }

                if (this.moreAppPanel.showPopupBanner(moreAppPanel, list, getResources().getString(R.string.more_app))) {
                    Animation entranceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_left_in);

                    moreAppPanel.setVisibility(View.VISIBLE);
                    moreAppPanel.startAnimation(entranceAnim);
                }


            }


        } else {
            // Hiding applies only when the panel is visible; visibility is set to GONE before the
            // exit animation starts on it.
            if (moreAppPanel.getVisibility() == View.VISIBLE) {

                Animation exitAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_right_out);

                moreAppPanel.setVisibility(View.GONE);
                moreAppPanel.startAnimation(exitAnim);


            }


        }


    }

    private void initMoreApp() {
        moreAppPanel = new MoreAppBannerController(this, this);


        // App clicks in the popup are not acted on here.
        moreAppPanel.setListener(new OnAppClickListener() {
            @Override
            public void onAppClick(String source, String appName, String url) {
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // All pending messages are removed before the handler is nulled, so no queued message 2
        // runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (adBanner != null) {
            adBanner.destroy(false);
        }

        handler = null;
    }

    @Override
    protected void onPause() {


        // Ads pause, the redraw loop and queued messages stop, and the surface finishes drawing,
        // all before super.onPause().
        if (adBanner != null) {
            adBanner.pauseAds(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (surfaceView != null) {
            surfaceView.finishDrawing();
        }
        // Marks the pause so the next onResume() restores the screen instead of loading the faces
        // again.
        paused = true;
        super.onPause();


    }

    @Override
    protected void onResume() {

        if (adBanner != null) {
            adBanner.resumeAds();
        }


        super.onResume();


        if (surfaceView != null) {


            // The faces are loaded on the first resume after setup, with busy held until
            // onFacesLoaded().
            if (!surfaceView.hasBitmaps()) {

                setBusy(true);


                // The task works on a background thread and reports back through onFacesLoaded(),
                // which clears busy.
                new FaceLoadTask().execute(leftData, rightData);
            } else {
                if (paused) {
                    // If both the tool box and the next box are hidden, as during a drawer step,
                    // the next box is shown so the user still has a control after returning.
                    if (findViewById(R.id.process_lin_toolbox).getVisibility() == View.GONE &&
                            findViewById(R.id.process_lin_nextbox).getVisibility() == View.GONE) {
                        setBoxVisibility(R.id.process_lin_nextbox, true);
                    }

                    // Cleared here so a later resume without an onPause() in between skips this
                    // restore.
                    paused = false;

                    if (surfaceView != null) {
                        surfaceView.invalidate();
                    }


                }
            }


        }


    }
}
