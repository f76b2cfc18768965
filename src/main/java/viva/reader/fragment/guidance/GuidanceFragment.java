/*
 * Shows the new-feature guide once per app version. When the view is created, the current version
 * code is compared with the last one stored under "isShowguild" in the "guild" preferences. A
 * newer version adds GuidanceGiftFragment as a child; otherwise onGuildDetach runs at once.
 * onGuildDetach stores the current version and asks the host GuidanceExActivity to show the home
 * screen.
 */
package viva.reader.fragment.guidance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.adapter.GuidanceAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.SubscriptionSet;

public class GuidanceFragment extends BaseFragment implements
        GuidanceGiftFragment.OnDetachListener {
    public GuidanceAdapter guidanceAdapter;
    private ArrayList<SubscriptionSet> recommends;
    /*
     * Parent containers
     */
    private GuidanceExActivity pActivity;

    /**
     * The recommendations are kept in a plain field rather than in fragment arguments.
     */
    public static GuidanceFragment newInstance(ArrayList<SubscriptionSet> recommends) {
        GuidanceFragment guidanceFragment = new GuidanceFragment();
        guidanceFragment.recommends = recommends;
        return guidanceFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GuidanceExActivity, or this cast throws; onGuildDetach relies on
        // pActivity being set here first.
        pActivity = (GuidanceExActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guidance, null);
        SharedPreferences sh = getActivity().getSharedPreferences("guild", 0);
        if (VivaApplication.getVersionCode(getActivity().getApplicationContext()) > sh.getInt("isShowguild", 0)) {
            // This check keeps a second guide from being added if the view is rebuilt while the
            // child fragment still exists.
            if (getChildFragmentManager().findFragmentById(R.id.fragment_guidence_guild) == null) {
                getChildFragmentManager().beginTransaction().add(R.id.fragment_guidence_guild, GuidanceGiftFragment.getInstance(this)).commit();
            }
        } else {
            // This runs during onCreateView, so the host switches to home before this fragment's
            // layout is returned.
            onGuildDetach();
        }
        return layout;
    }

    @Override
    public void onGuildDetach() {
        SharedPreferences sh = VivaApplication.getAppContext().getSharedPreferences("guild", 0);
        SharedPreferences.Editor edit = sh.edit();
        edit.putInt("isShowguild", VivaApplication.getVersionCode(VivaApplication.getAppContext()));
        edit.commit();
        pActivity.showHome(null);
    }

}
