package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 任务进度条 (蓝色一档), 与 TaskProgressBarRed 相同
 */
public class TaskProgressBarBlue extends TaskProgressBarRed {

	public TaskProgressBarBlue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaskProgressBarBlue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaskProgressBarBlue(Context context) {
		super(context);
	}
}
