/*
 * Hosts the content viewer. It builds a DToolbar from the launch intent, shows it, and registers
 * the toolbar's receiver for navigator, map, page-move, finish and unlock actions. On the first
 * resume a background task parses the content and fills shared paths; then, on the UI thread, it
 * builds the views, jumps to the start page and offers an update once. Later resumes act only when
 * this activity tops a running task: behind the lock screen they set the start page, otherwise
 * they resume the toolbar or first run the update check. Back presses, activity results and
 * destroy are all passed through the toolbar.
 */
package com.telsazo.spsviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.telsazo.theme.DToolbar;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.DialogPopupManager;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.viewer.bookmarks.ConfigXml;

import java.util.Iterator;
import java.util.List;

public class ViewerActivity
        extends Activity {
    private static final String     TAG                            = "ViewerActivity";
    public static final String     VIEWER_VIESION                 = "1.3.4";

    public static final String     EXTRA_MAG_ROOT_FOLDER          = "ROOT_FOLDER";
    public static final String     EXTRA_MAG_MAP_API_KEY          = "MAG_MAP_API_KEY";
    public static final String     EXTRA_MAG_FILE_TAIL            = "FILE_TAIL";
    public static final String     EXTRA_CONTENT_ID               = "MAG_CONTENT_NAME";
    public static final String     EXTRA_CONTENT_YEAR             = "MAG_CONTENT_YEAR";
    public static final String     EXTRA_CONTENT_MONTH            = "MAG_CONTENT_MONTH";
    /**
     * Left non-final because createToolbar reads the start page as an int extra while this key
     * keeps its default value, and as a long extra once it is changed.
     */
    public static String           EXTRA_MOVE_PAGE                = "EXTRA_MAG_MOVE_PAGE";
    public static final String     EXTRA_MAG_OUTER_BOOKMARK_DB_URL = "MAG_OUTER_BOOKMARK_DB_URL";
    public static final String     EXTRA_MAG_IS_MSLOGO            = "MAG_IS_MSLOGO";
    public static final String     EXTRA_MAG_IS_SHOW_TITLE        = "MAG_IS_SHOW_TITLE";
    public static final String     EXTRA_MAG_BACK_BUTTON_MODE     = "EXTRA_MAG_BACK_BUTTON_MODE";
    public static final String     EXTRA_MAG_EDIT_MODE            = "EXTRA_MAG_EDIT_MODE";
    public static final String     EXTRA_MAG_CAPTURE_IMAGE_PAGE   = "SNS_CAPTURE_IMAGE_PAGE";
    public static final String     EXTRA_MAG_CAPTURE_IMAGE_PATH   = "SNS_CAPTURE_IMAGE_PATH";

    public static final String     ACTION_MAG_SNS_EMAIL_CLICK     = "SNS_EMAIL_BUTTON_CLICK";
    public static final String     ACTION_MAG_SNS_FACEBOOK_CLICK  = "SNS_FACEBOOK_BUTTON_CLICK";
    public static final String     ACTION_MAG_SNS_TWITTER_CLICK   = "SNS_TWITTER_BUTTON_CLICK";
    public final static String     ACTION_MAG_VIEWER_FINISH       = "ACTION_VIEWER_ACTIVITY_FINISH";

    private Toolbar                mToolbar;
    private BroadcastReceiver      mReceiver                      = null;
    private AlertDialog          	mUpdateDialog;

    /**
     * Page to open at start, where -1 means none was given and the saved continue page is used
     * instead. It is set back to -1 once the locked screen has jumped to it.
     */
    private int                    mStartPageNum                  = 0;

    private ConfigXml              mConfig;

    /**
     * Stays false until the update prompt has been answered or skipped, so an unlocked resume runs
     * updateCheck instead of doResume.
     */
    private boolean                mIsUpdateChecked               = false;
    /**
     * False until parsing and view building finish in onPostExecute; it decides which branch
     * onResume takes.
     */
    private boolean                mIsFirstStarted                = false;

    /**
     * There is one task per activity, and an AsyncTask runs only once, so onResume checks that it
     * is still pending before calling execute.
     */
    private ContentInitAsyncTask   mInitAsyncTask                 = new ContentInitAsyncTask();

    /**
     * Set after a full-screen movie returns, so the next doResume skips the toolbar's onResume
     * once.
     */
    private boolean                mDoNotResume                   = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsUpdateChecked = false;
        mIsFirstStarted = false;

        // Must come before any content view is set, which is why it precedes setContentView
        // further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        RelativeLayout main = (RelativeLayout) createToolbar();

        // If the toolbar reported an error or creation failed, no content is shown and mReceiver
        // stays null, so onDestroy skips unregistering.
        if (!mToolbar.isError() && main != null) {
            setContentView(main);
            mReceiver = mToolbar.getBroadcastReveiver();
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR");
                filter.addAction("ACTION_MAG_SHOW_MAP");
				filter.addAction("ACTION_MAG_CLOSE_MAP");
                filter.addAction("ACTION_MAG_MOVE_PAGE");
                filter.addAction("ACTION_MAG_FORCE_FINISH");
                filter.addAction("ACTION_MOVE_PREV");
                filter.addAction("ACTION_MOVE_NEXT");
                filter.addAction("android.intent.action.USER_PRESENT");
                registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                MSLog.e(TAG, e);
            }
        } else {
            mReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mToolbar.onPause();

        // Dismissing here leaves mIsUpdateChecked false, so the prompt is shown again on the next
        // unlocked resume.
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mIsFirstStarted) {
            // the init task may still be running from an earlier resume
            if (mInitAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                mInitAsyncTask.execute();
            }
        }
        else {
            Log.e(TAG, "DEV0000 onResume mToolbar.isError() = " + mToolbar.isError());
            if (!mToolbar.isError()) {

                ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                // Asks for at most two running tasks and looks for one whose top activity is this
                // class.
                List<RunningTaskInfo> info = am.getRunningTasks(2);
                Log.e(TAG, "DEV0000 info count = " + info.size() );
                Iterator<RunningTaskInfo> iterator = info.iterator();

                while (iterator.hasNext()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
                    Log.e(TAG, "DEV0000 runningTaskInfo = " + runningTaskInfo.topActivity.getClassName());
                    // 가장 상위에 Viewer가 달렸는지 확인한다.
                    if (runningTaskInfo.topActivity.getClassName().equals(this.getComponentName().getClassName())) {

                        // 잠금 상태인지 확인
                        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        if (km.inKeyguardRestrictedInputMode()) {
                            Log.e(TAG, "DEV0000 onResume 1");
                            // 잠금 상태

                            // 잠금 상태를 설정
                            mToolbar.setIsKeyguard(true);

                            // Only the first locked resume jumps to the start page, since the page
                            // is then cleared to -1.
                            if (mStartPageNum >= 0) {
                                mToolbar.getPageViewer().setSelectedItemPosition(mStartPageNum);
                                mStartPageNum = -1;
                            }

                            mDoNotResume = false;
                        } else {
                            // 잠금해제된 상태
                            Log.e(TAG, "DEV0000 onResume 2");

                            // Before the prompt is answered the toolbar is not resumed here;
                            // updateCheck hides it and the dialog's buttons finish the job.
                            if (mIsUpdateChecked) {
                                Log.e(TAG, "DEV0000_onResume =========================");
                                doResume();
                                ((RelativeLayout) mToolbar).setVisibility(View.VISIBLE);
                            } else {
                                updateCheck();
                            }
                            mIsFirstStarted = true;
                        }
                    }
                }
            }
        }
    }

    private void doResume() {
        Log.e(TAG, "DEV0000_check 3");
        Log.e(TAG, "DEV0000 onResume");
        ((RelativeLayout) mToolbar).setVisibility(View.VISIBLE);
        // Skipped once when mDoNotResume is set; the flag is then cleared so later resumes
        // proceed.
        if (!mDoNotResume)
            mToolbar.onResume();
        mDoNotResume = false;
    }

    private void updateCheck() {
        // Only a version code of 2 shows the prompt; any other value counts as already checked.
        if (mToolbar.getVersionCode() == 2) {
            AlertDialog.Builder alert_internet_status =
                new AlertDialog.Builder(this);
            alert_internet_status.setTitle("Update");
            alert_internet_status.setMessage("Viewer의 업데이트가 가능합니다. 업데이트하시겠습니까?");

            alert_internet_status.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mToolbar.updateApplication();
                        mIsUpdateChecked = true;
                    }
                });

            alert_internet_status.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mIsUpdateChecked = true;
                        // During the first start this runs after onPostExecute has set
                        // mIsFirstStarted, so declining the update also resumes the toolbar.
                        if (mIsFirstStarted) {
                            Log.e(TAG, "DEV0000_check 1");
                            doResume();
                        }
                        ((RelativeLayout) mToolbar).setVisibility(View.VISIBLE);
                    }
                });

            ((RelativeLayout) mToolbar).setVisibility(View.INVISIBLE);

            mUpdateDialog = alert_internet_status.show();
        } else {
            mIsUpdateChecked = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a parse that is still running in the background.
        mInitAsyncTask.cancel(true);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mToolbar.onDestroy();
    }

    private Toolbar createToolbar() {

        mToolbar = new DToolbar(this);

        // APK 초기 설정 값을 읽는다.
        int result = mToolbar.setActivityIntent(getIntent());

        // A negative result shows an error dialog. Any other non-OK result returns null quietly,
        // which onCreate also treats as failure.
        if (result == DialogPopupManager.VIEWER_OK) {
            if (EXTRA_MOVE_PAGE.equalsIgnoreCase("EXTRA_MAG_MOVE_PAGE"))
                mStartPageNum = getIntent().getIntExtra(EXTRA_MOVE_PAGE, -1);
            else
                mStartPageNum = (int) getIntent().getLongExtra(EXTRA_MOVE_PAGE, -1);
            return mToolbar;
        } else {
            if (result < 0) {
                DialogPopupManager.ErrorDialog(this, result);
            }

            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data return here, before reaching the superclass.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == ResourceManager.REQUEST_GRID_VIEWER_CODE) {

                // The grid viewer returns the chosen page; -1 or a missing extra leaves the
                // current page as it is.
                int page = data.getIntExtra(EXTRA_MOVE_PAGE, -1);
                if (page >= 0)
                    mToolbar.movePage(Integer.valueOf(page));
            }
            else if (requestCode == ResourceManager.REQUEST_FULL_SCREEN_MOVIE_CODE) {
                mDoNotResume = true;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The toolbar gets the first chance to handle back, and the activity closes only when it
        // returns false.
        if (!mToolbar.onBackPressed()) {
            onBackFinishAction();
        }
    }

    private void onBackFinishAction() {
        // When continuing is enabled, the current page is saved before the finish broadcast goes
        // out; finish runs either way.
        if (mToolbar.isSaveContinue()) {
            // 이어보기 저장
            mConfig.setConfig(mToolbar.getCurrentPage());

            // 뷰어 종료 알림
            Intent intent = new Intent(ACTION_MAG_VIEWER_FINISH);
            getBaseContext().sendBroadcast(intent);
        }

        finish();
    }

    protected class ContentInitAsyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Runs off the UI thread. It fills ViewerInfo's version fields and the scrap, sns and
         * bookmark folders under the app's external files directory, then parses the content.
         */
        protected Object doInBackground(Object... path) {
            ViewerInfo.APP_VERSION_CODE = Utils.getAppVersionCode(ViewerActivity.this);
            ViewerInfo.APP_VERSION_NAME = Utils.getAppVersion(ViewerActivity.this);

            ViewerInfo.SCRAP_PATH = getExternalFilesDir(null) + "/scrap/";
            ViewerInfo.SNS_PATH = getExternalFilesDir(null) + "/sns/";
            ViewerInfo.BOOKMARK_IMAGE_PATH = getExternalFilesDir(null) + "/bookmarks/";

            mToolbar.doParsing();
            if (!mToolbar.isError()) {
                mConfig = new ConfigXml();
                // A start page from the launch intent takes priority; only -1 falls back to the
                // saved continue page.
                if (mStartPageNum < 0) {
                    mStartPageNum = (int) mConfig.getContinuePage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            // make and movePage touch views, so they run here on the UI thread after parsing;
            // after a parse error only the error dialog is left to show.
            if (mToolbar.isError())
                return;
            mToolbar.make();
            mToolbar.movePage(mStartPageNum);
            mIsFirstStarted = true;
            // Runs after mIsFirstStarted is set, so the dialog's negative button can call
            // doResume.
            updateCheck();
        }
    }
}
