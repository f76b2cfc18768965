/*
 * A TextView that adds android's state_checked to its drawable state while marked read, so a
 * state-list drawable or colour can style read titles. setRead() refreshes the state at once.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TopicTitleTextView extends TextView 
{
	private static final int[] STATE_ISREAD = new int[]{android.R.attr.state_checked};

	private boolean mIsRead;
	
	public TopicTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean isRead()
	{
		return mIsRead;
	}
	
	public void setRead( boolean isRead )
	{
		this.mIsRead = isRead;
		refreshDrawableState();
	}
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot for the merged state.
		int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
		if( mIsRead )
			mergeDrawableStates(drawableStates, STATE_ISREAD);
		return drawableStates;
	}
	
}
