/*
 * Builds the bottom control bar of a video player from an inflated layout. Taps on its play, zoom
 * and detail areas, and the end of a seek-bar drag, become calls on a single PlayerBottomListener.
 * The player drives the display the other way: setSeekBarMax and setSeekBarProgress move the bar,
 * setCurrentTime and setTotalTime fill the time labels, setZoomState swaps the zoom icon and
 * updatePlayIvState switches between the loading spinner and the play or pause icon. The listener
 * can be set at any time after construction, and until then the click and seek handlers do
 * nothing.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

public class CustomerPlayerBottomPopupView extends RelativeLayout {
	Context context;
	private View rootView;
	private RelativeLayout playLayout;
	private RelativeLayout zoomLayout;
	private RelativeLayout viewDetailLayout;
	private ImageView playImage;
	private ImageView zoomImage;
	private CircleImageView loadingView;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Receives the user actions from the bar; it stays null until setPlayerBottomListener is
	 * called, and each handler checks for that first.
	 */
	PlayerBottomListener listener;

	public CustomerPlayerBottomPopupView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CustomerPlayerBottomPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Both constructors call this, so the view tree and handlers exist before any setter runs; the
	 * layout and every child are found by resource name through Utils.
	 */
	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				Utils.getLayoutId(context, "ad_layout_player_phone_popup_bottom"), null);

		playLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context,
				"layout_play"));
		zoomLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context,
				"layout_zoom"));
		viewDetailLayout = (RelativeLayout) rootView
				.findViewById(Utils.getId(context, "layout_view_detail"));
		playImage = (ImageView) rootView.findViewById(Utils.getId(context,
				"play"));
		zoomImage = (ImageView) rootView.findViewById(Utils.getId(context,
				"zoom"));
		seekBar = (SeekBar) rootView.findViewById(Utils.getId(context,
				"seekBar_progress"));
		// The bar starts disabled, so the user cannot drag it until a caller enables it through
		// getSeekBar; the seek handler below has no effect until then.
		seekBar.setEnabled(false);
		currentTimeText = (TextView) rootView.findViewById(Utils.getId(context,
				"current_time"));
		totalTimeText = (TextView) rootView.findViewById(Utils.getId(context,
				"total_time"));
		loadingView=(CircleImageView) rootView.findViewById(Utils.getId(context, "civ_bottom_loading"));
		loadingView.setResource(Utils.getDrawableId(context, "ad_icon_player_loading"));

		playLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onPauseOrStartPlayer();
				}
			}
		});

		zoomLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onZoomChanged();
				}
			}
		});

		viewDetailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onViewDetail();
				}
			}
		});

		// Only the release of a drag is reported, so the player seeks once per gesture rather than
		// on every progress step.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Compares against the id the bar was looked up by; the progress passed on is in
				// the units chosen through setSeekBarMax.
				if (seekBar.getId() == Utils.getId(context, "seekBar_progress")) {
					int progress = seekBar.getProgress();
					if (null != listener) {
						listener.onSeekTo(progress);
					}
				}
			}
		});

		// consume all touches so they don't reach the views below
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The tree was inflated without a parent, so it only becomes part of this view once added
		// here.
		addView(rootView);
	}

	/**
	 * Exposed so callers can enable the bar or read its progress directly.
	 */
	public SeekBar getSeekBar() {
		return seekBar;
	}

	/**
	 * A null or empty string leaves the previous text in place rather than clearing the label;
	 * setTotalTime follows the same rule.
	 */
	public void setCurrentTime(String time) {
		if (!StringUtils.getInstance().isNullOrEmpty(time)) {
			currentTimeText.setText(time);
		}
	}

	public void setPlayerBottomListener(PlayerBottomListener listener) {
		this.listener = listener;
	}

	public void setSeekBarMax(int maxValue) {
		seekBar.setMax(maxValue);
	}

	public void setSeekBarProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setTotalTime(String time) {
		if (!StringUtils.getInstance().isNullOrEmpty(time)) {
			totalTimeText.setText(time);
		}
	}

	public void setZoomLayoutVisibility(int visibility) {
		zoomLayout.setVisibility(visibility);
	}

	/**
	 * True shows the zoom-in drawable and false the zoom-out one, set as the background rather
	 * than the image source.
	 */
	public void setZoomState(boolean isZoomIn) {
		int resID;
		if (isZoomIn) {
			resID = Utils.getDrawableId(context, "ad_player_zoomin");
		} else {
			resID = Utils.getDrawableId(context, "ad_player_zoomout");
		}
		zoomImage.setBackgroundResource(resID);
	}

	/**
	 * When isPrepared is true and a loading view exists, the spinner runs and the icon is hidden
	 * whatever isPlaying says, though the icon is preset to pause. Otherwise the spinner stops and
	 * the icon shows pause while playing and start when not; for example (false, false) shows
	 * start.
	 */
	public void updatePlayIvState(boolean isPlaying,boolean isPrepared) {
		if(isPrepared && loadingView!=null){
			playImage.setVisibility(View.GONE);
			playImage.setBackgroundResource(Utils.getDrawableId(context,
					"ad_player_pause"));
			loadingView.setVisibility(View.VISIBLE);
			loadingView.start();
		}else{
			if (playImage != null) {
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
					loadingView.stop();
				}
				
				int resID;
				if (isPlaying) {
					resID = Utils
							.getDrawableId(context, "ad_player_pause");
				} else {
					resID = Utils.getDrawableId(context,
							"ad_player_start");
				}
				playImage.setBackgroundResource(resID);
				playImage.setVisibility(View.VISIBLE);
			}
			
		}
		
	}

	/**
	 * Callbacks from the bar to the player; onSeekTo receives the raw seek-bar progress on
	 * release.
	 */
	public interface PlayerBottomListener {
		public void onPauseOrStartPlayer();

		public void onZoomChanged();

		public void onSeekTo(int progress);
		
		public void onViewDetail();
	}
}
