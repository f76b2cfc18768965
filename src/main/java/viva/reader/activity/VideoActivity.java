/*
 * Plays one video URL from the Intent in a VideoView with a standard media controller, keeps the
 * screen on, and closes when playback completes. onPause records the playback position and
 * onResume seeks back to it. The position also survives activity recreation through the saved
 * instance state.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import viva.jcwb.R;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private static final String TAG = VideoActivity.class.getSimpleName();
	public static final String KEY_URL = "url";

	private static final String KEY_VIDEO_POSITION = "video_duration";

	private String mUrl;
	private VideoView mVideoView;
	private MediaController mMediaController;

	private int mVideoPosition;

	public static void invoke(Context context, String url) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra(KEY_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Restores the position saved by onSaveInstanceState. On a fresh start it stays 0.
		if (savedInstanceState != null) {
			mVideoPosition = savedInstanceState.getInt(KEY_VIDEO_POSITION);
		}
		mUrl = getIntent().getStringExtra(KEY_URL);
		setContentView(R.layout.activity_video);
		mVideoView = (VideoView) findViewById(R.id.videoview);

		mMediaController = new MediaController(this);

		// With a null or empty URL nothing is set up, and the screen stays blank.
		if (!TextUtils.isEmpty(mUrl)) {
			mVideoView.setVideoURI(Uri.parse(mUrl));
			mVideoView.setOnCompletionListener(this);
			mVideoView.setMediaController(mMediaController);
			mVideoView.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the position is 0, so playback starts from the beginning.
		mVideoView.seekTo(mVideoPosition);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is captured on every pause, so both onResume and onSaveInstanceState use
		// the latest value.
		mVideoPosition = mVideoView.getCurrentPosition();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
}
