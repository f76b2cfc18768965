/*
 * Shows an interstitial ad from an AdData passed in the launching intent and finishes itself after
 * the ad's display time. onCreate reads the data, schedules the timed finish, and adds one view to
 * the container chosen by style_code: a web view wrapping a GIF page, a tappable image that opens
 * the ad detail, or an H5 web view. File-chooser requests from the H5 page are parked in
 * mUploadMessage or mFilePathCallback, answered in onActivityResult with a picked URI or a camera
 * photo, then cleared. onDestroy blanks and removes the H5 web view.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnorix.cache.CommonParams;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import java.io.File;

public class AdInterActivity extends Activity {
    /**
     * Created on the thread running the activity, so the delayed auto-close runs on that thread.
     */
    protected Handler mHandler                = new Handler();
    private static final String INTENT_AD_DATA = "intent_ad_data";
    /**
     * Stays null when the intent lacks the extra; then no timer is scheduled and no ad view is
     * added.
     */
    private AdData mAdData;


    private LinearLayout mContainerLayout;
    private RelativeLayout mCloseLayout;
    /**
     * Set true only by a click in the H5 web view; once true the timed close skips finish and only
     * the close area or back key end the activity.
     */
    private boolean mIsPaused=false;

    private CustomerWebView mWebView=null;


    /**
     * Used by both chooser paths; onActivityResult ignores any other request code.
     */
    private final int REQUEST_CODE = 1;
    private final int RESULT_CODE = 1;
    /**
     * Pending callback for the single-URI chooser; set only while null, so a second request from
     * the page is ignored until this one is answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for the URI-array chooser, kept by the same set-only-when-null rule.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Recorded when the camera intent is built and read back when a result arrives without a data
     * intent.
     */
    private String mCameraFilePath;

    private void close(){
        finish();
    }

    /**
     * Builds a capture intent that writes to DCIM/browser-photos/<current millis>.jpg and
     * remembers that path; the result of mkdirs is not checked.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator
                + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return intent;
    }

    /**
     * Puts the given intents in as extra initial options; the caller adds the main intent and
     * title.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    /**
     * The main intent picks openable images; the camera is offered as an extra option only when
     * external storage is mounted, otherwise the chooser has no camera entry.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent camera = createCameraIntent();
            chooser = createChooserIntent(camera);

        }else{
            chooser = new Intent(Intent.ACTION_CHOOSER);
        }
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        chooser.putExtra(Intent.EXTRA_INTENT, i);

        return chooser;
    }

    /**
     * AdData travels as a Serializable extra and is read back in onCreate.
     */
    public static void forward(Context context,AdData data){
        Intent intent = new Intent(context,AdInterActivity.class);
        intent.putExtra(INTENT_AD_DATA,data);
        context.startActivity(intent);
    }

    private void forwardDetail(){
        // Delegates to the AdManager singleton, passing its interstitial share listener.
        AdManager.getInstance(this).forwardAdDetail(this,mAdData, AdManager.getInstance(this).getInterShareListener(), false);
    }

    /**
     * The single-URI callback is served first when both are pending. A URI comes from the returned
     * intent on RESULT_OK; a cancel yields null, which still answers and releases the page's
     * callback.
     */
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent paramIntent)
    {
        if (requestCode == REQUEST_CODE)
        {
            if (mUploadMessage!=null)
            {
                Uri localUri=null;
                if (paramIntent!=null&&resultCode==Activity.RESULT_OK)
                    localUri=paramIntent.getData();

                // A camera app writing to EXTRA_OUTPUT returns RESULT_OK with no intent, so that
                // case is taken as a photo; the file is used only if it exists and is broadcast to
                // the media scanner.
                if (localUri==null&&paramIntent==null&&resultCode==Activity.RESULT_OK){
                    File cameraFile = new File(mCameraFilePath);
                    if(cameraFile.exists()){
                        localUri = Uri.fromFile(cameraFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                    }
                }
                mUploadMessage.onReceiveValue(localUri);
                // Cleared so the next request from the page is accepted.
                mUploadMessage=null;
            }else if(mFilePathCallback!=null){
                Uri localUri=null;
                if (paramIntent!=null&&resultCode==Activity.RESULT_OK)
                    localUri=paramIntent.getData();

                if (localUri==null&&paramIntent==null&&resultCode==Activity.RESULT_OK){
                    File cameraFile = new File(mCameraFilePath);
                    if(cameraFile.exists()){
                        localUri = Uri.fromFile(cameraFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                    }
                }

                // The array holds the chosen file; with no file the callback gets null instead.
                Uri[] uris= localUri!=null ? new Uri[]{localUri} : null;
                mFilePathCallback.onReceiveValue(uris);
                mFilePathCallback=null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ends at once without waiting for the timer.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through Utils.
        setContentView(Utils.getLayoutId(this, "ad_layout_inter_view"));
        mContainerLayout = (LinearLayout) findViewById(Utils.getId(this,"layout_container"));
        mCloseLayout = (RelativeLayout) findViewById(Utils.getId(this,"layout_close"));

        final Activity activity = this;

        // Finishes immediately, whatever mIsPaused holds.
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        if (getIntent() != null) {
            mAdData = (AdData) getIntent().getSerializableExtra(INTENT_AD_DATA);
        }

        if (mAdData != null) {
            // Default is 15 s; second is in seconds, so second=5 gives 5000 ms, and zero or less
            // keeps the default.
            int secondConfig = 15 * 1000;
            if (mAdData != null && mAdData.second > 0) {
                secondConfig = mAdData.second * 1000;
            }

            // Close the ad automatically after its display time unless the user interacted with it
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPaused) {
                        activity.finish();
                    }
                }
            }, secondConfig);

            // Only GIF, IMG and H5 add a view; any other style leaves just the close area and the
            // timer.
            if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) && mAdData.content != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                String style = mAdData.style_code;

                if (style.equals("GIF")) {

                    // The click listener is empty, so tapping the GIF does nothing; with an empty
                    // URL the web view is added without content.
                    final CustomerWebView wv = new CustomerWebView(this);
                    String url = CommonParams.getInstance(this).getAdUrl(mAdData);
                    if (!StringUtils.getInstance().isNullOrEmpty(url)) {
                        wv.setData(Utils.getGifHtml(this, url,true), new CustomerWebView.OnWebViewClickListener() {
                            @Override
                            public void onClick() {

                            }
                        });
                    }

                    mContainerLayout.addView(wv, params);
                } else if (style.equals("IMG")) {

                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // CENTER_CROP fills the container, cropping edges that do not fit.
                    Utils.setImageUrl(this,CommonParams.getInstance(this).getAdUrl(mAdData),imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardDetail();
                        }
                    });

                    mContainerLayout.addView(imageView, params);
                } else if (style.equals("H5")) {
                    // Kept in a field so onDestroy can tear it down; its click sets mIsPaused.
                    mWebView = new CustomerWebView(this);
                    mWebView.setData(mAdData);
                    mWebView.setListener(new CustomerWebView.OnWebViewClickListener() {
                        @Override
                        public void onClick() {
                            mIsPaused=true;
                        }
                    });
                    mWebView.setOnWebChromeClient(new CustomerWebView.OnWebViewChrome() {
                        @Override
                        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                            // Both chooser styles open the same picker and share REQUEST_CODE.
                            if(mUploadMessage==null) {
                                mUploadMessage=valueCallback;
                                startActivityForResult(createDefaultOpenableIntent(),REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                                      String acceptType,
                                                      String capture)
                        {
                            if (mFilePathCallback == null) {
                                mFilePathCallback = filePathCallback;
                                startActivityForResult(createDefaultOpenableIntent(), REQUEST_CODE);
                            }
                        }
                    });
                    mContainerLayout.addView(mWebView, params);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page and stopping before removeWebView halts the H5 content before the
        // view is released.
        if(mWebView!=null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.removeWebView();
        }
    }
}
