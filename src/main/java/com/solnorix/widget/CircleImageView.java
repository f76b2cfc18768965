/*
 * ImageView that spins its drawable by rotating the canvas about its centre in onDraw, driven by a
 * Handler message that reposts itself. setResource must run before start, because start sends
 * through the handler that setResource creates. pendingMessages counts queued messages so that
 * start never begins a second loop.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆圈加载ImageView
 */


public class CircleImageView extends ImageView {
	private Handler handler;
	private int pendingMessages;
	private int rotation;
	private boolean stopped;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CircleImageView(Context context) {
		super(context);
	}

	@Override protected void onDraw(Canvas canvas) {
		canvas.rotate(rotation, this.getWidth() / 2 , this.getHeight() / 2);
		super.onDraw(canvas);
	}

	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
	}

	public void setResource(int resource) {
		final CircleImageView circleImage = this;
		if (this.getDrawable() == null) {
			this.setImageDrawable(getResources().getDrawable(resource));
		}
		this.handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				circleImage.pendingMessages--;
				if (!circleImage.stopped) {
					circleImage.invalidate();
					// Each 80 ms tick turns 30 degrees backwards; % keeps the value in (-360, 0],
					// so -330 minus 30 gives -360 % 360 = 0.
					circleImage.rotation = (circleImage.rotation - 30) % 360;
					sendEmptyMessageDelayed(0, 80);
					circleImage.pendingMessages++;
				}
				// Once stopped, the next message resets the angle and is not reposted, which
				// brings pendingMessages back to 0.
				if (circleImage.stopped) {
					circleImage.rotation = 0;
					circleImage.invalidate();
				}
			}
		};
	}

	public void start() {
		this.stopped = false;
		// A new loop starts only when none is pending, so repeated start calls don't speed up the
		// spin.
		if (this.pendingMessages == 0) {
			this.handler.sendEmptyMessage(0);
			this.pendingMessages++;
		}
	}

	public void stop() {
		// Spinning ends at the next queued message, not immediately.
		this.stopped = true;
		this.invalidate();
	}
}
