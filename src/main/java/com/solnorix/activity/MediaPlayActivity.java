/*
 * Plays an ad's media full screen in an AdPlayerView, starting at a position given in the intent.
 * forward stores the share listener in the AdManager singleton and puts AdData and position in the
 * intent; onCreate reads them and hands the stored listener to the player, so forward's call must
 * come before onCreate. Completion, close or a zoom change destroys the player and finishes.
 * Playback is paused on onPause, onStop and a home-key broadcast from a receiver registered in
 * onCreate and unregistered in onDestroy.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdPlayerView;

public class MediaPlayActivity extends Activity {

    private static final String INTENT_ADDATA = "INTENT_ADDATA";
    private static final String INTENT_POSITION = "INTENT_POSITION";
    private AdData mAdData = null;
    private AdPlayerView mMediaView;
    /**
     * Read from the intent in onCreate, 0 when the extra is absent, and passed to the player
     * before it is shown.
     */
    private int mPosition = 0;

    private BroadcastReceiver mHomeKeyEventReceiver;

    /**
     * Destroys the player before finishing; used by the back key and the listener callbacks.
     */
    private void close(){
        if(mMediaView!=null){
            mMediaView.destroy();
        }
        finish();
    }

    /**
     * Does nothing when context or data is null; the listener goes through AdManager because it is
     * not put in the intent.
     */
    public static void forward(Context context,AdData data,com.solnorix.listeners.OnShareListener listener,int position){
        if(context!=null&&data!=null) {
            Intent intent = new Intent(context, MediaPlayActivity.class);

            intent.putExtra(INTENT_ADDATA, data);
            intent.putExtra(INTENT_POSITION, position);
            AdManager.getInstance(context).setCurretMediaShareListener(listener);

            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, e.g. on the home key;
     * the receiver is built in the instance initializer, so it exists here.
     */
    private void regiesterReceiver() {
        IntentFilter intentFilter = new IntentFilter();  //Intent过滤器
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyEventReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with the screen kept on for the whole playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        regiesterReceiver();
        mAdData = (AdData) getIntent().getSerializableExtra(INTENT_ADDATA);
        mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
        mMediaView = new AdPlayerView(this, mAdData);
        mMediaView.setPosition(mPosition);
        // The zoom control is hidden and the view starts zoomed, since a zoom change here ends the
        // activity.
        mMediaView.setZoomLayoutVisibility(View.GONE);
        setContentView(mMediaView);
        mMediaView.setZoomState(true);
        final MediaPlayActivity activity = this;
        mMediaView.setMediaListener(new MediaListener() {
            @Override
            public void onZoomChanged() {
                activity.close();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onComplete() {
                activity.close();
            }

            @Override
            public void onClose() {
                activity.close();
            }

            @Override
            public void onViewDetail() {
            }
        });
        // Picks up the listener that forward stored in AdManager.
        mMediaView.setShareListener(AdManager.getInstance(this).getCurrentMediaShareListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Player exceptions are printed and swallowed so the lifecycle call still completes.
        try {
            if (mMediaView != null)
                mMediaView.doPauseOrStartPlayer(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the bottom controls are restored; playback is not restarted here.
        if(mMediaView!=null){
            mMediaView.setBottomLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mMediaView != null)
                mMediaView.doPauseOrStartPlayer(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    {
        // Pauses playback when the home key is pressed
        mHomeKeyEventReceiver = new BroadcastReceiver() {
            // Only the home-key reason pauses playback; the recent-apps reason is matched but does
            // nothing.
            private String reasonExtraKey = "reason";
            private String homeKeyValue = "homekey";
            private String recentAppsValue = "recentapps";

            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                String action = paramIntent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = paramIntent.getStringExtra(reasonExtraKey);

                    if (TextUtils.equals(reason, homeKeyValue)) {
                        if (mMediaView != null) {
                            mMediaView.doPauseOrStartPlayer(true);
                        }
                    } else if (TextUtils.equals(reason, recentAppsValue)) {
                    }
                }
            }
        };
    }

}
