/*
 * Overlay that lets the user swap one city subscription in the interest tag list for another city.
 * Callers get the shared instance from getCityInstance and must call showCityFragment first. That
 * call hides the tab bar, stores the current city and tag list, and adds this fragment over the
 * content area on the back stack. onCreateView then finds that city in the common city list.
 * Picking a different city updates the tag list, the user's subscription list, the DAO and
 * preferences, refreshes InterestPageFragmentActivity, broadcasts the change, and pops the back
 * stack. onDetach shows the tab bar again.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.CityListAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;

public class CitySelectionFragment extends BaseFragment implements View.OnClickListener {
    private static final int PINGPACK_IDETED = 1;
    /**
     * Index of the current city in mCityList. It starts at 0, so if no entry matches, the first
     * city is marked as selected.
     */
    private int mSelectedCityPos;
    private TextView tvCityName;
    private List<Subscription> mCityList;
    private ListView lvCityList;
    private ArrayList<Subscription> mTagList;
    private ViewGroup mLayout;
    private CityListAdapter cityListAdapter;
    private View viewEmpty;
    /**
     * Shared instance from getCityInstance; resetCityInstance drops it so the next call builds a
     * new one.
     */
    private static CitySelectionFragment cityFragment = null;
    private Subscription mCityScription;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_city_dialog, container, false);
        tvCityName = (TextView) mLayout.findViewById(R.id.dlg_city_name);
        mCityList = CommonUtils.getCommonInstance().getCityListData();
        // Finds the current city by id, and the last match wins; e.g. ids [10, 20, 30] with
        // current id 20 give position 1. mCityScription must already be set by showCityFragment.
        for (int i = 0; i < mCityList.size(); i++) {
            Subscription info = mCityList.get(i);
            if (info.getId() == mCityScription.getId()) {
                mSelectedCityPos = i;
            }
        }

        Subscription cityInfo = mCityList.get(mSelectedCityPos);
        tvCityName.setText(cityInfo.getName());

        // Night mode overrides the layout's colours with darker ones.
        if (VivaApplication.config.isNightMode()) {

            ((TextView) mLayout.findViewById(R.id.dlg_city_pre_prompt))
                    .setTextColor(Color.parseColor("#808080"));
            tvCityName.setTextColor(Color.parseColor("#F03737"));
            mLayout.findViewById(R.id.dlg_city_content_part).setBackgroundColor(
                    Color.parseColor("#373737"));
            mLayout.findViewById(R.id.dlg_city_delimator).setBackgroundColor(
                    Color.parseColor("#181818"));
        }

        lvCityList = (ListView) mLayout.findViewById(R.id.dlg_city_list);
        // 透明界面点击返回
        viewEmpty = mLayout.findViewById(R.id.city_empty_top_view);
        viewEmpty.setOnClickListener(this);
        // The adapter gets the selected position so it can mark the current city.
        cityListAdapter = new CityListAdapter(getActivity(), mCityList, mSelectedCityPos);
        lvCityList.setAdapter(cityListAdapter);
        lvCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the city that is already selected just closes the panel.
                if (position != mSelectedCityPos) {
                    // The static edit flag is set here, and the persistence block below is guarded
                    // by it.
                    InterestConfig.isEdited = true;
                    CommonUtils.getCommonInstance().setVivaCity(mCityScription, position,mTagList);
                    Subscription info = mCityList.get(position);

                    // pingpack 记录

                    PingBackBean pbb = new PingBackBean("011070014", "", "01107","01107");
                    PingBackExtra pbe = new PingBackExtra();
                    // Extra "e79" carries the newly chosen city's id.
                    pbe.setMap("e79",String.valueOf(info.getId()));
                    pbb.setJsonBeanExtra(pbe);
                    PingBackUtil.JsonToString(pbb, getActivity());

                    //更改tag和服务器端选中城市
                    int mPos=0;
                    for(int i=0;i<mTagList.size();i++){
                        Subscription scription= mTagList.get(i);
                        if(scription.getId()==mCityScription.getId()){
                            mTagList.set(i,info);
                            mPos=i;
                            break;
                        }
                    }
                    // The list returned by getmSubScription is changed in place with set, swapping
                    // the old city for the new one.
                    ArrayList<Subscription> serverInfo= VivaApplication.getUser(getActivity()).getmSubScription();
                    for(int jj=0;jj<serverInfo.size();jj++){
                        Subscription servSub=serverInfo.get(jj);
                        if(servSub.getId()==mCityScription.getId()){
                            serverInfo.set(jj,info);
                            break;
                        }
                    }
                    //更新tag和服务器端选中城市,将间的修改同步到sharepreference
                    if (InterestConfig.isEdited) {
                        int uid = VivaApplication.getUser(getActivity())
                                .getUid();
                        //首先移除原来的城市，在加入新的城市
                        DAOFactory.getSubscriptionDAO().deleteSubscription(mCityScription,uid);
                        DAOFactory.getSubscriptionDAO().addSubscription(info,uid);
                        SharedPreferencesUtil.saveInterestListKey(getActivity(),
                                uid, mTagList);

                    }
                    ((InterestPageFragmentActivity) getActivity()).resetFragmentContent();
                    ((InterestPageFragmentActivity) getActivity()).setIsRepead(true);
                    // Reads back the tag now at mPos, which is the new city when the old one was
                    // found, and hands that page to the host activity.
                    Subscription scription = mTagList.get(mPos);
                    ((InterestPageFragmentActivity) getActivity()).onPageSelected(mPos);
                    ((InterestPageFragmentActivity) getActivity()).onGridItemMagazineClick(scription, mPos);
                    // Here mSelectedCityPos still points at the old city, so this passes the old
                    // and new entries.
                    SharedPreferencesUtil.updateChallelStringData(VivaApplication.getAppContext(), mCityList.get(mSelectedCityPos), mCityList.get(position));

                    // 发送修改城市的广播
                    Intent synIntent = new Intent("city_add_in_syn");
                    synIntent.putExtra("city_flag", 2);
                    synIntent.putExtra("city_org_scription", mCityScription);
                    synIntent.putExtra("city_sub_scription", info);
                    getActivity().sendBroadcast(synIntent);
                    exitCityFragment();



                } else {

                    exitCityFragment();
                }
            }
        });
        return mLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        // Pairs with TabHome.hide in showCityFragment, so the tab bar comes back however the panel
        // is removed.
        TabHome.show();
        super.onDetach();
    }

    public static CitySelectionFragment getCityInstance() {
        if (cityFragment == null) {
            cityFragment = new CitySelectionFragment();
        }
        return cityFragment;
    }

    public static void resetCityInstance() {
        cityFragment = null;
    }

    public void showCityFragment(FragmentManager fm, Subscription sub,ArrayList<Subscription> tagList) {
        TabHome.hide();
        mCityScription=sub;
        mTagList = tagList;
        // Added over the whole activity content and put on the back stack, so the back key or
        // exitCityFragment removes it; commitAllowingStateLoss commits even after state has been
        // saved.
        fm.beginTransaction().add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_empty_top_view:
                // 透明界面,点击弹出
                exitCityFragment();
                break;
        }
    }

    private void exitCityFragment() {
        // Popping removes this fragment, which leads to onDetach and restores the tab bar.
        getFragmentManager().popBackStack();
    }


}
