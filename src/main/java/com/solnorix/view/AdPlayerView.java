/*
 * Plays an ad's video in an embedded view with a loading overlay, a close button and a bottom
 * control bar. When the SurfaceView's surface is created, a MediaPlayer is built on it and play()
 * picks a source from the AdData and prepares it asynchronously. onPrepared posts to mHandler, and
 * prepared() then hides the overlay, seeks to mCurrentPosition and starts playback, pausing again
 * if the user had paused. A Timer posts a progress message every 500 ms, and updateProgress keeps
 * mCurrentPosition current, so a rebuilt player resumes near where the old one stopped. Player
 * callbacks and control actions meet in mHandler's message codes; destroy() clears those messages,
 * stops the timer, releases the player and unregisters the view from AdManager.
 */
package com.solnorix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solnorix.cache.CommonParams;
import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;
import com.solnorix.widget.CustomerPlayerBottomPopupView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The view registers itself as its own MediaPlayer listener and SurfaceHolder callback, so every
 * player it builds reports back to the same handlers.
 */
public class AdPlayerView extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener {

    /**
     * Codes for mHandler. The timer thread must not touch views, so it only posts PROGRESS_UPDATE
     * and the handler does the work.
     */
    private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 4001;
    private static final int MEDIA_PLAYER_HIDDEN_CONTROL = 4002;
    private static final int MEDIA_PLAYER_START_PLAYER = 4003;
    private static final int MEDIA_PLAYER_ERROR = 4004;
    private static final int MEDIA_PLAYER_PREPARED = 4005;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    /**
     * One timer serves the whole life of the view. Once destroy() cancels it and sets it to null,
     * the view cannot schedule progress updates again.
     */
    private Timer mTimer = new Timer();
    private CircleImageView mBufferCiv;
    private RelativeLayout mBufferLayout;
    private CustomerPlayerBottomPopupView mBottomLayout;
    private SeekBar mSeekBar;
    private View mRootView;
    private ImageView mCloseIv;
    private LinearLayout mBottomContentLayout;
    private Context mContext;
    /**
     * Last known playback position in milliseconds, written by updateProgress and setPosition.
     * prepared() seeks here, so a new player starts from it; the default 0 starts at the
     * beginning.
     */
    private int mCurrentPosition = 0;
    /**
     * The pause state the user wants. onSeekComplete pauses again right after start when it is
     * set, so a rebuilt player does not resume on its own.
     */
    private boolean mIsPause = false;
    private AdData mAdData;
    private OnShareListener mShareListener;
    private MediaListener mMediaListener;
    /**
     * True between a surface loss or destroy() and the next surface creation or completed seek.
     * While it is set, onPrepared drops the preparation, so nothing starts without a surface.
     */
    private boolean mIsSurfaceDestroyed = false;
    /**
     * Selects which detail flow onViewDetail follows: destroy and notify in feed mode, or pause in
     * place otherwise.
     */
    private boolean mIsFeed = false;
    private Dialog mNetDialog = null;
    private int mErrorRebuildsLeft = 3;

    Handler mHandler;
    /**
     * Runs on the Timer's background thread every 500 ms. It skips the update while the seek bar
     * is held, so a drag is not overwritten. The try catches the case where the main thread
     * releases the player between the null check and isPlaying().
     */
    TimerTask mTimerTask =  new TimerTask() {
        @Override
        public void run() {
            try {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()  && !mSeekBar.isPressed()) {
                    mHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * mHandler is assigned before initView() because initView schedules the timer with no delay,
     * and that task posts through mHandler at once. The no-argument Handler binds to the looper of
     * the constructing thread.
     */
    public AdPlayerView(Context context, AdData adData) {
        super(context);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MEDIA_PLAYER_PROGRESS_UPDATE:
                        updateProgress();
                        break;
                    case MEDIA_PLAYER_HIDDEN_CONTROL:
                        // Sent 10 s after a seek completes. The bottom controls stay visible while
                        // the user is dragging the seek bar.
                        if (mBottomLayout != null && !mSeekBar.isPressed()) {
                            mBottomContentLayout.setVisibility(View.GONE);
                        }
                        break;
                    case MEDIA_PLAYER_START_PLAYER:
                        try {
                            mMediaPlayer.start();
                            if (mMediaListener != null) {
                                mMediaListener.onStart();
                            }

                            // Read back from the player instead of assumed, because start() can
                            // return without playback actually running.
                            mIsPause = !mMediaPlayer.isPlaying();

                            if (mMediaPlayer.isPlaying()) {
                                mBottomLayout.updatePlayIvState(true, false);
                            } else {
                                mBottomLayout.updatePlayIvState(false, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mBottomLayout.updatePlayIvState(false, true);
                            // Start failed, for example because the player is not yet prepared or
                            // was released. Retry every 200 ms until start succeeds; destroy()
                            // drops a pending retry.
                            mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
                        } catch (Error e) {
                            e.printStackTrace();
                            mBottomLayout.updatePlayIvState(false, true);
                            mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
                        }
                        break;
                    case MEDIA_PLAYER_ERROR:
                        if (null != mMediaPlayer && mErrorRebuildsLeft-- > 0) {
                            // On a player error the old player is released and a fresh one is
                            // built on the last known surface holder, at most 3 times a view, so a
                            // source that keeps failing is not reloaded forever; after that the
                            // failed player stays until destroy(), after which there is none to
                            // rebuild. This restarts loading through play(), and prepared() then
                            // seeks back to mCurrentPosition.
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            createPlayer(mSurfaceHolder);
                        }
                        break;
                    case MEDIA_PLAYER_PREPARED:
                        prepared();
                        break;
                    default:
                        break;
                }
            }
        };

        mContext = context;
        mAdData = adData;
        initView();
    }

    /**
     * Same message handling as the other constructor, so a change to one handler has to be made in
     * both.
     */
    public AdPlayerView(Context context, AttributeSet attrs, AdData adData) {
        super(context, attrs);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MEDIA_PLAYER_PROGRESS_UPDATE:
                        updateProgress();
                        break;
                    case MEDIA_PLAYER_HIDDEN_CONTROL:
                        if (mBottomLayout != null && !mSeekBar.isPressed()) {
                            mBottomContentLayout.setVisibility(View.GONE);
                        }
                        break;
                    case MEDIA_PLAYER_START_PLAYER:
                        try {
                            mMediaPlayer.start();
                            if (mMediaListener != null) {
                                mMediaListener.onStart();
                            }

                            mIsPause = !mMediaPlayer.isPlaying();

                            if (mMediaPlayer.isPlaying()) {
                                mBottomLayout.updatePlayIvState(true, false);
                            } else {
                                mBottomLayout.updatePlayIvState(false, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mBottomLayout.updatePlayIvState(false, true);
                            mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
                        } catch (Error e) {
                            e.printStackTrace();
                            mBottomLayout.updatePlayIvState(false, true);
                            mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
                        }
                        break;
                    case MEDIA_PLAYER_ERROR:
                        // Same bounded rebuild on error as in the first constructor: up to three
                        // rebuilds per view, then the failed player is left in place.
                        if (null != mMediaPlayer && mErrorRebuildsLeft-- > 0) {
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            createPlayer(mSurfaceHolder);
                        }
                        break;
                    case MEDIA_PLAYER_PREPARED:
                        prepared();
                        break;
                    default:
                        break;
                }
            }
        };

        mContext = context;
        mAdData = adData;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Registers this view as AdManager's current player. destroy() clears the registration
        // only when a player still existed.
        AdManager.getInstance(mContext).setCurrentAdPlayerView(AdPlayerView.this);

        // Inflated with no parent. addView then gives the root FrameLayout's default MATCH_PARENT
        // layout params.
        mRootView = LayoutInflater.from(mContext).inflate(
                Utils.getLayoutId(mContext, "ad_layout_player_view"), null);

        // The bottom view must come first, because it sets mSeekBar, which the timer task reads as
        // soon as initPlayerView schedules it.
        initBottomView();
        initPlayerView();
        initBufferView();

        // A touch down toggles the bottom controls. Returning false leaves the event unconsumed,
        // so normal touch handling still runs.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (null != mBottomContentLayout) {
                        if (mBottomContentLayout.getVisibility() != VISIBLE) {
                            mBottomContentLayout.setVisibility(VISIBLE);
                        } else {
                            mBottomContentLayout.setVisibility(GONE);
                        }
                    }
                }
                return false;
            }
        });

        addView(mRootView);
    }

    /**
     * 初始化Player上层View
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPlayerView() {
        // View ids come from Utils.getId with the resource name, so these names must match the
        // layout.
        mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(mContext, "sv_player"));
        mCloseIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_player_close"));

        mCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // close(false) does nothing while the loading overlay is still shown.
                close(false);
            }
        });
        mSurfaceHolder = mSurfaceView.getHolder();
        // No player exists until surfaceCreated fires on this callback; the player is built and
        // loaded there.
        mSurfaceHolder.addCallback(this);

        // The timer starts immediately with a 500 ms period, whether or not a player exists yet;
        // the task checks for a null player itself.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    /**
     * 初始化缓冲视图
     */
    private void initBufferView() {
        mBufferLayout = (RelativeLayout) mRootView.findViewById(
                Utils.getId(mContext, "layout_buffer"));
        mBufferCiv = (CircleImageView) mRootView.findViewById(
                Utils.getId(mContext, "civ_loading"));
        // The loading animation keeps running until prepared() stops it.
        mBufferCiv.setResource(Utils.getDrawableId(mContext, "ad_icon_player_loading"));
        if (mBufferCiv != null) {
            mBufferCiv.start();
        }

        mBufferLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 初始化底部View
     */
    private void initBottomView() {
        mBottomContentLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_bottom_content"));
        mBottomLayout = (CustomerPlayerBottomPopupView) mRootView.findViewById(Utils.getId(mContext, "layout_bottom"));
        mBottomLayout.setPlayerBottomListener(new CustomerPlayerBottomPopupView.PlayerBottomListener() {
            @Override
            public void onSeekTo(int seekTo) {
                // Seeks are ignored until the player is prepared. When playback is paused,
                // progress is refreshed here because the timer only posts while the player is
                // playing.
                if (!isBufferLayoutVisible() && mMediaPlayer != null) {
                    mMediaPlayer.seekTo(seekTo);
                    if (!mMediaPlayer.isPlaying()) {
                        updateProgress();
                    }
                }
            }

            @Override
            public void onPauseOrStartPlayer() {
                if (!isBufferLayoutVisible()) {
                    doPauseOrStartPlayer(false);
                }
            }

            @Override
            public void onZoomChanged() {
                if (!isBufferLayoutVisible()) {
                    if (mMediaListener != null) {
                        mMediaListener.onZoomChanged();
                    }
                    destroy();
                }
            }

            @Override
            public void onViewDetail() {
                if (!isBufferLayoutVisible()) {
                    // forwardAdDetailWithoutAction decides whether the detail flow runs at all. In
                    // feed mode the player is released before onViewDetail is called, and nothing
                    // happens without a listener. Otherwise playback is only paused, so it can
                    // resume later.
                    if (AdManager.getInstance(mContext).forwardAdDetailWithoutAction(
                            mContext, mAdData, mShareListener, false)) {
                        if (mIsFeed) {
                            if (mMediaListener != null) {
                                AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, mShareListener, false);
                                destroy();
                                mMediaListener.onViewDetail();
                            }
                        } else {
                            if (null != mAdData) {
                                doPauseOrStartPlayer(true);
                                AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, mShareListener, false);
                            }
                        }
                    }
                }
            }
        });

        mSeekBar = mBottomLayout.getSeekBar();
    }


    /**
     * The overlay is visible until prepared() hides it, so this reads as "not ready yet". Most
     * control actions check it first.
     */
    private boolean isBufferLayoutVisible(){
        return mBufferLayout.getVisibility() == VISIBLE;
    }

    /**
     * 开始播放
     */
    private void play() {
        // Reported on every call, which includes each rebuild after an error or a new surface.
        AdManager.getInstance(mContext).playReport(mAdData);

        CommonParams.getInstance(mContext);
        String url = null;
        // content.url takes precedence. Otherwise basePath and fileName are joined with no
        // separator: "/data/ads/" plus "a.mp4" gives "/data/ads/a.mp4". If neither is set, nothing
        // is prepared and the loading overlay stays.
        if (mAdData != null && mAdData.content != null) {
            if (!StringUtils.getInstance().isNullOrEmpty(mAdData.content.url)) {
                url = mAdData.content.url;
            } else if (!StringUtils.getInstance().isNullOrEmpty(mAdData.content.fileName)
                    && !StringUtils.getInstance().isNullOrEmpty(mAdData.basePath)) {
                url = mAdData.basePath + mAdData.content.fileName;
            }
        }
        try {
            if (!StringUtils.getInstance().isNullOrEmpty(url)
                    && !StringUtils.getInstance().isNullOrEmpty(url)) {
                // reset() returns the player to its idle state, the only state in which
                // setDataSource is allowed. prepareAsync returns at once, and onPrepared follows
                // later.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备完毕，一切就绪
     */
    private void prepared() {
        // 准备
        int width = mMediaPlayer.getVideoWidth();
        // A width or height of zero (audio only, or size not known) skips everything below: the
        // overlay stays and playback is never started from here.
        int height = mMediaPlayer.getVideoHeight();
        // 如果width，height不为0，说明存在
        if (height != 0 && width != 0) {

            if (mBufferLayout != null) {
                mBufferLayout.setVisibility(INVISIBLE);
            }

            if (mBufferCiv != null) {
                mBufferCiv.stop();
            }

            if (mCloseIv != null) {
                mCloseIv.setVisibility(VISIBLE);
            }

            if (mBottomContentLayout != null) {
                mBottomContentLayout.setVisibility(VISIBLE);
            }


            // Playback is started in the seek callback, so it begins at mCurrentPosition, and a
            // saved pause is applied straight after. This callback also clears mIsSurfaceDestroyed
            // and schedules hiding the controls 10 s later.
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        public void onSeekComplete(MediaPlayer iMediaPlayer) {
                            mMediaPlayer.start();
                            if (mIsPause) {
                                mMediaPlayer.pause();
                            }
                            mIsSurfaceDestroyed = false;

                            mBottomLayout.updatePlayIvState(mMediaPlayer.isPlaying(), false);
                            mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 10 * 1000);
                        }
                    }
            );

            // A fresh player with position 0 still seeks, so the completion listener above fires
            // on every preparation.
            mMediaPlayer.seekTo(mCurrentPosition);
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        if (mMediaPlayer != null) {
            try {
                // Both values are in milliseconds, and the seek bar uses them directly. The labels
                // use whole seconds: 75300 of 180000 ms gives secToTime(75) and secToTime(180).
                int position = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();

                mBottomLayout.setCurrentTime(Utils.secToTime(position / 1000));
                mBottomLayout.setTotalTime(Utils.secToTime(duration / 1000));
                mBottomLayout.setSeekBarMax(duration);
                mBottomLayout.setSeekBarProgress(position);
                // Saved on each tick, so a rebuild resumes at most about 500 ms behind the real
                // position.
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
            }
        }
    }

    public void setZoomLayoutVisibility(int visibility) {
        if (null != mBottomLayout) {
            mBottomLayout.setZoomLayoutVisibility(visibility);
        }
    }

    public void setBottomLayoutVisibility(int visibility) {
        if (null != mBottomContentLayout) {
            mBottomContentLayout.setVisibility(visibility);
        }
    }

    public void netChanged() {
        String net = AppConfigUtils.getNet(mContext);
        // Any non-empty network type other than "WIFI" only shows the cellular notice. Wi-Fi or an
        // empty type falls through to the check for no network at all.
        if (!StringUtils.getInstance().isNullOrEmpty(net) && !net.equals("WIFI")) {
            Toast.makeText(mContext, "正在使用蜂窝网络", Toast.LENGTH_SHORT).show();
        } else {
            if (mMediaPlayer != null && !NetworkUtils.isNetworkAvailable(mContext)
                    && (mNetDialog == null || !mNetDialog.isShowing())) {
                // Pausing only applies once the player is prepared. The controls are then forced
                // visible so the play button can be reached.
                if (!isBufferLayoutVisible()) {
                    doPauseOrStartPlayer(true);
                    if (null != mBottomContentLayout) {
                        mBottomContentLayout.setVisibility(VISIBLE);
                    }
                }
                Toast.makeText(mContext, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * isAlways set to true closes even while loading. onClose is called only after destroy(), and
     * any exception is swallowed.
     */
    public void close(boolean isAlways) {
        try {
            if (isAlways || !isBufferLayoutVisible()) {
                destroy();

                if (mMediaListener != null) {
                    mMediaListener.onClose();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // Setting this makes a late onPrepared from this player be dropped.
        mIsSurfaceDestroyed = true;
        // Clears queued start retries, prepared and error messages first, so none of them reaches
        // the player released below.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mMediaPlayer) {
            try {
                // The timer is stopped only when a player still existed, inside its own try.
                mTimer.cancel();
                mTimer = null;
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            AdManager.getInstance(mContext).setCurrentAdPlayerView(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Hands preparation to mHandler, so prepared() runs as a handler message. It is skipped
        // when the surface is gone.
        if (!mIsSurfaceDestroyed) {
            mHandler.sendEmptyMessage(MEDIA_PLAYER_PREPARED);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is kept after completion, so a later start from the play button replays it.
        mBottomLayout.updatePlayIvState(false, false);

        updateProgress();

        if (mMediaListener != null) {
            mMediaListener.onComplete();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The player is recreated on every surface creation, because the display binding belongs
        // to that surface. The previous player is released first.
        mIsSurfaceDestroyed = false;
        // Kept for error rebuilds, which reuse the last known holder.
        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        createPlayer(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only flags the loss. The player is released by the next surfaceCreated or by destroy(),
        // not here.
        mIsSurfaceDestroyed = true;
    }

    /**
     * 实例化，播放
     */
    private void createPlayer(SurfaceHolder surfaceHolder) {
        try {
            mMediaPlayer = new MediaPlayer();
            // Listeners are attached before play(), so callbacks caused by prepareAsync reach this
            // view.
            mMediaPlayer.setDisplay(surfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mSeekBar.setSecondaryProgress(percent);

        //现在播放完成的百分比
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Playback is treated as stalled when the played share reaches the buffered share. At
            // 30000 of 100000 ms (30%) with 30% buffered, a start message is posted. With 45%
            // buffered, only the playing icon is shown.
            double currentPercent = ((double) mMediaPlayer.getCurrentPosition()
                    / (double) mMediaPlayer.getDuration()) * 100;

            if ((int) currentPercent >= percent && mBottomLayout != null) {
                try {
                    mBottomLayout.updatePlayIvState(false, true);
                    mHandler.sendEmptyMessage(MEDIA_PLAYER_START_PLAYER);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    mBottomLayout.updatePlayIvState(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * true forces a pause. false toggles: a playing player is paused, and otherwise a start is
     * requested if the network is available.
     */
    public void doPauseOrStartPlayer(boolean isPause) {
        if (mMediaPlayer == null) {
            return;
        }

        if (isPause) {
            mIsPause = isPause;
            try {
                mMediaPlayer.pause();
                if (mMediaListener != null) {
                    mMediaListener.onPause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // isPause is true on this path, so this always shows the not-playing icon.
            mBottomLayout.updatePlayIvState(isPause ? false : true, false);
        } else if (mMediaPlayer.isPlaying()) {
            try {
                mMediaPlayer.pause();
                if (mMediaListener != null) {
                    mMediaListener.onPause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // Taken from the player's state after pause(), in case the pause did not take effect.
            mIsPause = mMediaPlayer.isPlaying() ? false : true;
            mBottomLayout.updatePlayIvState(mMediaPlayer.isPlaying(), false);
        } else {
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
            // The start goes through the handler, so the 200 ms retry in MEDIA_PLAYER_START_PLAYER
            // covers a player that is not yet ready.
            mBottomLayout.updatePlayIvState(false, false);
            //点击开始
            mHandler.sendEmptyMessage(MEDIA_PLAYER_START_PLAYER);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mMediaPlayer != null) {
            mHandler.sendEmptyMessage(MEDIA_PLAYER_ERROR);
            return true;
        }
        return false;
    }

    public void setShareListener(OnShareListener shareListener) {
        mShareListener = shareListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    public void setIsFeed(boolean isFeed) {
        mIsFeed = isFeed;
    }

    public int getPosition() {
        return mCurrentPosition;
    }

    /**
     * A value set before prepared() runs becomes the position playback starts from.
     */
    public void setPosition(int position) {
        mCurrentPosition = position;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public void setZoomState(boolean isZoomOut) {
        mBottomLayout.setZoomState(isZoomOut);
    }

}
