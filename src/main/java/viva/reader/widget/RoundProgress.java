package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download ring over a magazine cover: the progress as an arc with its percentage, or a status text
 * (waiting, paused, failed) in its place. It knows which magazine it shows.
 */
public class RoundProgress extends View {
	private int max = 100;
	private int progress;
	private String magId = "";
	private String textStatus;
	private boolean isHideTextProgress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getMagId() {
		return magId;
	}

	public void setMagId(String magId) {
		this.magId = magId;
	}

	public synchronized void setMax(int max) {
		if (max >= 0) {
			this.max = max;
		}
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	/** A text shown instead of the percentage; null shows the percentage again. */
	public void setTextStatus(String textStatus) {
		this.textStatus = textStatus;
		postInvalidate();
	}

	public void showTextProgress() {
		isHideTextProgress = false;
	}

	public void hideTextProgress() {
		isHideTextProgress = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = getResources().getDisplayMetrics().density * 3;
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#80000000"));
		canvas.drawCircle(cx, cy, radius, paint);
		if (max > 0) {
			paint.setColor(Color.WHITE);
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
		String text = textStatus != null ? textStatus : isHideTextProgress || max <= 0 ? null : 100 * progress / max + "%";
		if (text != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(radius / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, cx, cy + radius / 6, paint);
		}
	}
}
