package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/** An ExpandableListView whose adapter keeps a group header pinned at the top. */
public class QQExpandableListView extends ExpandableListView {

	public QQExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface AphoneTreeHeaderAdapter {
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}
}
