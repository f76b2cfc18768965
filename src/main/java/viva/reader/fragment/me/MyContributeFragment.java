/*
 * Shows a static screen for the user's contributions and sets the shared title button's background
 * and text.
 */
package viva.reader.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import viva.jcwb.R;
import viva.reader.fragment.BaseFragment;

public class MyContributeFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The button belongs to the host activity, not to this layout.
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setText(R.string.setting_my_contribute_title);
		back_image.setVisibility(View.VISIBLE);
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_contribute, null);
	}
	
}
