/*
 * Wraps a CTimeLineSeek and turns the touched position on it into an hour from 1 to 24, which it
 * hands to a listener set by setTimeLineListener.
 */
package viva.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import viva.jcwb.R;
import viva.reader.widget.CTimeLineSeek;

public class TimerLineFragment extends Fragment implements CTimeLineSeek.OnTouchingTimeChangedListener {

	public static final String TAG = TimerLineFragment.class.getSimpleName();
	public CTimeLineSeek mSeekView;
	private OnTimeLineSelectListener mSelectListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated with no parent, so the layout's root params are not applied.
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_timeline, null);
		mSeekView = (CTimeLineSeek) view.findViewById(R.id.fragment_homepage_time_seek);
		mSeekView.setOnTouchingTimeChangedListener(this);
		return view;
	}
	
	
	public void setTimeLineListener(OnTimeLineSelectListener listenter){
		mSelectListener = listenter;
	}
	
	@Override
	public void onTouchingTimeChanged(String text, int which) {
		if(mSelectListener!=null){
			int hour;
			// The ends of the bar are fixed: which 0 gives 1 and which 23 gives 24. Any other
			// position parses the label, so text "6" gives 6, and a non-numeric label throws
			// NumberFormatException.
			if(which==0){
				hour = 1;
			}else if(which==23){
				hour = 24;
			}else{
				hour = Integer.parseInt(text);
			}
			mSelectListener.onCloseTimeLine(hour);
		}
	}

	public interface OnTimeLineSelectListener {

		void onCloseTimeLine(int hour);
	}
}
