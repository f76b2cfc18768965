/*
 * Shows a hot-spot ad image and turns presses on it into sound and a popup. On ACTION_DOWN a
 * handler loop ticks every 200 ms while the finger stays down. Its first tick prepares the
 * MediaPlayer, and later ticks start playback again whenever the previous play has ended.
 * onPrepared and onCompletion report back through the shared flags mIsMediaPrepared and
 * mIsMediaEnd. On ACTION_UP or ACTION_CANCEL the loop stops, and a press held over 3000 ms opens a
 * popup that closes on a tap, on its close icon or after a timeout. stop and hiding the view halt
 * or release the player, so the next press starts over.
 */
package com.solnorix.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solnorix.cache.CommonParams;
import com.solnorix.manager.AdManager;
import com.solnorix.manager.MediaDownloader;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * 热点广告
 */
public class AdHotView extends AdView implements OnCompletionListener,
		OnPreparedListener, OnTouchListener {

	private OnHotAdViewListener mHotViewListener;
	private OnShowPopupListener mShowPopupListener;

	/**
	 * Time of the last ACTION_DOWN in milliseconds; on release, a press longer than 3000 ms opens
	 * the popup.
	 */
	private long mDownMillis = 0;

	/**
	 * Recreated on every ACTION_DOWN; it runs the 200 ms loop that starts the sound while the
	 * finger stays down.
	 */
	private Handler mAudioHandler;
	private MediaDownloader mMediaManager;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * True while no playback is under way, and cleared once start is called. onCompletion and
	 * releasing the player set it again, and the touch loop acts only when it is true, so a
	 * finished sound restarts on the next tick while still pressed.
	 */
	private boolean mIsMediaEnd = true;
	/**
	 * Set before prepareAsync is called, so the loop never prepares twice; once it is true, later
	 * ticks call start directly.
	 */
	private boolean mIsMediaPrepared = false;
	private PopupWindow mPopupWindow;

	/**
	 * Prevents a second popup from opening, and lets the timed dismiss skip a popup that is
	 * already closed.
	 */
	private boolean mIsPopupViewShow = false;
	/**
	 * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; once it is false, the audio loop
	 * stops reposting itself.
	 */
	private boolean mIsOnTouch = false;

	public AdHotView(Context context) {
		super(context);
	}

	public AdHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void create() {
		super.create();

		// Presses are handled in onTouch: holding plays the sound and a long hold opens the popup.
		setOnTouchListener(this);

		ImageView imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ScaleType.FIT_XY);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The day or night drawable id is passed to the image loader together with the ad image
		// URL.
		int bg = Utils.getDrawableId(mContext, "ad_icon_thermometer_day");
		if (AdManager.getInstance(mContext).isNightMode()) {
			bg = Utils.getDrawableId(mContext, "ad_icon_thermometer_night");
		}

		String content = CommonParams.getInstance(mContext).getAdUrl(mAdData);
		Utils.setImageUrlWithForeverCache(mContext, content, imageView, bg);
		addView(imageView, params);

		initAudio();
	}

	/**
	 * 初始化声音
	 */
	private void initAudio() {
		// Created once and kept, because initAudio runs again each time a press finds no player.
		if (mMediaManager == null) {
			mMediaManager = new MediaDownloader();
		}

		if (mAdData != null && mAdData.content != null
				&& !StringUtils.getInstance().isNullOrEmpty(mAdData.basePath)
				&& !StringUtils.getInstance().isNullOrEmpty(mAdData.content.soundFile)) {
			mMediaManager.setUrl(mAdData.basePath + mAdData.content.soundFile);
		}

		// Releasing any earlier player first also resets the prepared and ended flags for the new
		// one.
		releaseAudio();
		try {
			// A cached copy of the sound is preferred; the remote URL built from base path and
			// sound file is used only when there is no cache path.
			String cachePath = mMediaManager.getCachePath();
			String url = null;
			if (!StringUtils.getInstance().isNullOrEmpty(cachePath)) {
				url = cachePath;
			}

			if (StringUtils.getInstance().isNullOrEmpty(url) && !StringUtils.getInstance().isNullOrEmpty(mAdData.basePath)
					&& mAdData != null && mAdData.content != null
					&& !StringUtils.getInstance().isNullOrEmpty(mAdData.content.soundFile)) {
				url = mAdData.basePath + mAdData.content.soundFile;
			}

			if (!StringUtils.getInstance().isNullOrEmpty(url)) {
				// Online, the player gets the cached or remote URL and the download is started.
				// Offline, a player is made only when a cached copy exists, so without one no
				// sound plays. The player is left unprepared, and the touch loop prepares it.
				if (NetworkUtils.isNetworkAvailable(mContext)) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(url);
					mMediaManager.startDownload();
				} else {
					if (!StringUtils.getInstance().isNullOrEmpty(cachePath)) {
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setOnCompletionListener(this);
						mMediaPlayer.setOnPreparedListener(this);
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(url);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseAudio() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer = null;
		}
		mIsMediaPrepared = false;
		mIsMediaEnd = true;
	}

	/**
	 * 弹出框
	 */
	private void showPopup() {
		// The popup needs network, a pop file, a base path and a style code, and the ad must be
		// under its daily show limit; the showing is recorded before the view is built.
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			if (mAdData != null && mAdData.content != null
					&& !StringUtils.getInstance().isNullOrEmpty(mAdData.content.popFile)
					&& !StringUtils.getInstance().isNullOrEmpty(mAdData.basePath)
					&& !StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)
					&& !AdManager.getInstance(mContext).isShowLimitInDay(mAdData, mContext)) {
				AdManager.getInstance(mContext).setShowCountInDay(mAdData, mContext);
				mIsPopupViewShow = true;
				String url = mAdData.basePath + mAdData.content.popFile;

				View popupView = LayoutInflater.from(mContext).inflate(
						Utils.getLayoutId(mContext, "ad_layout_hot_popup"), null);
				LinearLayout contentLayout = (LinearLayout) popupView
						.findViewById(Utils.getId(mContext, "layout_container"));
				String layoutColor = "#F8F8F8";
				if (AdManager.getInstance(mContext).isNightMode()) {
					layoutColor = "#383838";
				}
				contentLayout.setBackgroundColor(Color.parseColor(layoutColor));
				ImageView iv = (ImageView) popupView.findViewById(Utils.getId(mContext, "iv_close"));
				int adHeight = mAdData.height;
				int adWidth = mAdData.width;

				int w = 640;
				int h;

				// With the ad size known, the popup spans the screen minus 25 dp on each side and
				// keeps the ad's aspect: a 930 px width and a 640x200 ad give 930 / 3.2 = 290 px.
				// Otherwise w stays 640 and h = 0.3125 * (640 - both margins), e.g. 153 with 75 px
				// margins.
				if (adHeight != 0 && adWidth != 0) {
					w = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 25) * 2;
					h = (int) ((double) w / ((double) adWidth / (double) adHeight));
				} else {
					h = (int) (0.3125 * (w - Utils.dip2px(mContext, 25) * 2));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
				// Only a popTheme of exactly "gif" uses the web view; any other theme falls back
				// to a plain image.
				if (mAdData.content != null
						&& !StringUtils.getInstance().isNullOrEmpty(mAdData.content.popTheme)
						&& mAdData.content.popTheme.equals("gif")
						&& !StringUtils.getInstance().isNullOrEmpty(url)) {
					CustomerWebView webView = new CustomerWebView(mContext);
					if (!StringUtils.getInstance().isNullOrEmpty(url)) {
						webView.setData(Utils.getGifHtml(mContext, url, false),
								new CustomerWebView.OnWebViewClickListener() {

									@Override
									public void onClick() {
										// The popup is dismissed first, then a custom click
										// listener, if set, takes the place of the default
										// handlerClick.
										mIsPopupViewShow = false;
										if (mPopupWindow != null) {
											mPopupWindow.dismiss();
										}
										if (mCustomerClickListener != null) {
											mCustomerClickListener.onCustomerClick(mAdData);
										} else {
											handlerClick();
										}
									}
								});
					}
					contentLayout.addView(webView, params);
				} else {
					ImageView imageView = new ImageView(mContext);
					Utils.setImageUrl(mContext, url, imageView);
					contentLayout.addView(imageView, params);
				}

				// The close icon only dismisses the popup and does not count as an ad click.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsPopupViewShow = false;
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
				// A tap anywhere else on the popup counts as an ad click, then closes it.
				popupView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handlerClick();
						mIsPopupViewShow = false;
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
				mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setAnimationStyle(0);
				mPopupWindow.setOutsideTouchable(false);
				// Keeps the flag in step whenever the window closes, including by paths none of
				// the click handlers cover.
				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mIsPopupViewShow = false;
					}
				});

				Animation animation = AnimationUtils.loadAnimation(mContext,
						Utils.getAnimId(mContext, "ad_translate_alpha_in"));
				popupView.startAnimation(animation);
				if (mShowPopupListener != null) {
					mShowPopupListener.onPopupShow(popupView);
				}
				// The y offset centers only the ad height h, not the close icon or padding: a
				// screen height of 1920 and h of 290 give 960 - 145 = 815.
				mPopupWindow.showAtLocation(AdHotView.this, Gravity.NO_GRAVITY, 0,
						AppConfigUtils.getScreenHeight() / 2 - h / 2);

				// The popup closes itself after the ad's seconds, e.g. 6 gives 6000 ms, or after
				// 4000 ms when no positive value is set.
				int delayTime = 4000;
				if (mAdData != null && mAdData.second > 0) {
					int second = mAdData.second;
					delayTime = second * 1000;
				}

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mIsPopupViewShow) {
							mIsPopupViewShow = false;
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
						}
					}
				}, delayTime);
			}
		}
	}

	public void setListener(OnShowPopupListener listener, OnHotAdViewListener l) {
		mShowPopupListener = listener;
		mHotViewListener = l;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		int action = arg1.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownMillis = System.currentTimeMillis();
			mIsOnTouch = true;
			// The player is null after stop or when init made none, so each press tries to build
			// it again.
			if (mMediaPlayer == null) {
				initAudio();
			}
			if (mHotViewListener != null) {
				mHotViewListener.onLongClickStart();
			}
			// A new handler is made for every press; the previous handler's loop has already
			// stopped because its press ended.
			mAudioHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						// Each tick acts only if the player exists and is not playing. The first
						// tick prepares it and onPrepared starts it, while later ticks restart a
						// finished sound directly.
						if (mIsOnTouch) {
							if (mMediaPlayer != null && mIsMediaEnd) {
								try {
									if (!mIsMediaPrepared) {
										mIsMediaPrepared = true;
										mMediaPlayer.prepareAsync();
									} else {
										mMediaPlayer.start();
										mIsMediaEnd = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							mAudioHandler.sendEmptyMessageDelayed(0, 200);
						}
						break;

					default:
						break;
					}
				}

			};
			mAudioHandler.sendEmptyMessage(0);
			// Returning true claims the gesture, so the matching UP or CANCEL event arrives here.
			return true;
		case MotionEvent.ACTION_OUTSIDE:

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsOnTouch = false;
			if (mHotViewListener != null) {
				mHotViewListener.onLongClickEnd();
			}
			// Held from t to t + 3500 ms, the press opens the popup; a press of exactly 3000 ms
			// does not.
			if (System.currentTimeMillis() - mDownMillis > 3000) {
				if (!mIsPopupViewShow) {
					showPopup();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mIsMediaEnd = true;
	}

	@Override
	protected int getContentLayout() {
		return 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Playback starts as soon as preparation ends, with no check of whether the finger is
			// still down.
			mMediaPlayer.start();
			mIsMediaEnd = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the popup view just before the window is shown.
	 */
	public interface OnShowPopupListener {
		void onPopupShow(View view);
	}

	/**
	 * onLongClickStart and onLongClickEnd bracket each press, including one cut short by stop.
	 */
	public interface OnHotAdViewListener {
		void onLongClickStart();

		void onLongClickEnd();

		void onClick();
	}

	/**
	 * 资源释放
	 */
	@Override
	public void stop() {
		super.stop();
		// Releasing the player resets these flags, so the next touch creates and prepares a new
		// player before it plays.
		releaseAudio();
		mIsMediaPrepared = false;
		mIsMediaEnd = true;
		// If the view is stopped mid-press, the press is ended here, so the listener still gets
		// its matching end call.
		if (mIsOnTouch) {
			mIsOnTouch = false;
			if (mHotViewListener != null) {
				mHotViewListener.onLongClickEnd();
			}
		}
	}

	@Override
	protected void dispatchVisibilityChanged(View changedView, int visibility) {
		super.dispatchVisibilityChanged(changedView, visibility);
		// Hiding the view stops playback; a stopped MediaPlayer needs a new prepare before start,
		// so the prepared flag is cleared.
		if ((visibility == View.INVISIBLE || visibility == View.GONE) && mMediaPlayer != null
				&& mMediaPlayer.isPlaying()) {
			try {
				mMediaPlayer.stop();
				mIsMediaPrepared = false;
				mIsMediaEnd = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
