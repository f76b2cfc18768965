/*
 * Shows a two-pane discovery screen: a menu list of subscription categories, and a detail pane for
 * the selected category. The detail pane is either a flat list or an expandable list. Data comes
 * from newInstance or, failing that, from the application user's subscription set. initAdapter
 * builds the adapters, choosing the visible pane by whether a category's id is 2, and wires the
 * listeners. Menu clicks swap adapter data, toggle panes, may refresh the subscription-count label
 * through initUserSub, and send a pingback. syncData reloads from the same user source and needs
 * initAdapter to have run, since it reads menuAdapter.lastSelect.
 */
package viva.reader.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import viva.jcwb.R;
import viva.reader.activity.SearchActivity;
import viva.reader.adapter.discover.DiscoverDetailAdapter;
import viva.reader.adapter.discover.DiscoverDetailExpandableAdapter;
import viva.reader.adapter.discover.DiscoverMenuAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;

public class DiscoverTotalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Callback the host activity is expected to implement; onAttach casts the activity to it.
     */
    public interface NodifySubChangeToOfficial{
        public void nodifySubChangeToOfficial();
    }
    public DiscoverDetailAdapter detailAdapter;
    public DiscoverDetailExpandableAdapter detailExpandableAdapter;
    private RelativeLayout detail_list_layout;
    private ImageView discover_no_content;
    private EditText editText;
    /**
     * Gates the group-expand pingback. initAdapter sets it true, a click on a category with id 2
     * sets it true, and ids 1 or 8 set it false.
     */
    private boolean isExpandReport;
    /**
     * Boxed so that null means "not yet set"; onCreateView then reads the value from the
     * arguments.
     */
    public Boolean isLocationMag;
    /**
     * Top-level categories; menu positions and menuAdapter.lastSelect index into this list.
     */
    private ArrayList<SubscriptionSet> mData;
    ExpandableListView mDetailExpandableList;
    ListView mDetailList;
    ListView mMenuList;
    private DiscoverMenuAdapter menuAdapter;
    private SearchAdModel searchAdModel;
    public NodifySubChangeToOfficial subChangeToOfficial;
    private TextView user_sub;

    /**
     * The data is stored in a field rather than a Bundle, so it is lost when the system
     * recreates the fragment. isLocationMag is also kept in the arguments and restored in
     * onCreateView.
     */
    public static DiscoverTotalFragment newInstance(ArrayList<SubscriptionSet> data, boolean isLocationMag) {
        DiscoverTotalFragment discoverTotalFragment = new DiscoverTotalFragment();
        discoverTotalFragment.mData = data;
        discoverTotalFragment.isLocationMag = Boolean.valueOf(isLocationMag);
        Bundle args = new Bundle();
        args.putBoolean("isLocationMag", isLocationMag);
        discoverTotalFragment.setArguments(args);
        return discoverTotalFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the stack trace is printed and
            // subChangeToOfficial stays unset.
            subChangeToOfficial = (NodifySubChangeToOfficial)activity;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null root, so the layout's root params are not resolved against the
        // container.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_total, null);
        this.editText = (EditText) inflate.findViewById(R.id.discover_more_search);
        // Input type 0 keeps the soft keyboard from opening; searching starts from the
        // discover_to_search click instead.
        this.editText.setInputType(0);
        this.mMenuList = (ListView) inflate.findViewById(R.id.menu_list);
        this.mDetailList = (ListView) inflate.findViewById(R.id.detail_list);
        this.mDetailExpandableList = (ExpandableListView) inflate.findViewById(R.id.detail_list_expandable);
        this.detail_list_layout = (RelativeLayout) inflate.findViewById(R.id.detail_list_layout);
        this.user_sub = (TextView) inflate.findViewById(R.id.discover_user_sub);
        this.discover_no_content = (ImageView) inflate.findViewById(R.id.discover_no_content);
        inflate.findViewById(R.id.discover_back).setOnClickListener(this);
        inflate.findViewById(R.id.discover_to_search).setOnClickListener(this);
        // Falls back to the children of entry 1 in the user's subscription set, the same source
        // syncData uses, so that set needs at least two entries.
        if (this.mData == null) {
            this.mData = VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1).getChildren();
        }
        if (this.isLocationMag == null) {
            // Becomes true only when arguments exist and hold true under "isLocationMag";
            // otherwise false.
            this.isLocationMag = Boolean.valueOf(getArguments() != null && getArguments().getBoolean("isLocationMag"));
        }
        initAdapter();
        return inflate;
    }

    /**
     * Builds the menu, flat and expandable adapters from mData, sets which detail pane is visible,
     * and registers the listeners. The result depends on isLocationMag and on the position of
     * categories whose id is 2.
     */
    private void initAdapter() {
        int i;
        if (!this.isLocationMag.booleanValue()) {
            this.menuAdapter = new DiscoverMenuAdapter(getActivity(), this.mData, 0);
            // The first category is not id 2, so the flat list starts visible with its children.
            // The expandable adapter comes from the first later id-2 category. For ids [1, 2, 8],
            // detailAdapter uses index 0 and detailExpandableAdapter uses index 1; with no id-2
            // category it stays null.
            if (this.mData.get(0).getId() != 2) {
                this.detailAdapter = new DiscoverDetailAdapter(getActivity(), this.mData.get(0).getChildren(), this.user_sub, getFragmentManager());
                i = 1;
                while (i < this.mData.size()) {
                    if (this.mData.get(i).getId() == 2) {
                        this.detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), this.mData.get(i).getChildren(), getFragmentManager());
                        break;
                    } else {
                        i++;
                    }
                }
                this.detail_list_layout.setVisibility(0);
                this.mDetailExpandableList.setVisibility(8);
            } else {
                this.detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), this.mData.get(0).getChildren(), getFragmentManager());
                i = 1;
                while (i < this.mData.size()) {
                    if (this.mData.get(i).getId() != 2) {
                        this.detailAdapter = new DiscoverDetailAdapter(getActivity(), this.mData.get(i).getChildren(), this.user_sub, getFragmentManager());
                        break;
                    } else {
                        i++;
                    }
                }
                this.detail_list_layout.setVisibility(8);
                this.mDetailExpandableList.setVisibility(0);
            }
        } else {
            // i ends as the index of the first id-2 category, or 0 if there is none, and is passed
            // as DiscoverMenuAdapter's third argument. The other branch passes 0.
            i = 0;
            for (int i2 = 0; i2 < this.mData.size(); i2++) {
                if (this.mData.get(i2).getId() == 2) {
                    this.detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), this.mData.get(i2).getChildren(), getFragmentManager());
                    i = i2;
                    break;
                }
            }
            this.menuAdapter = new DiscoverMenuAdapter(getActivity(), this.mData, i);
            // This loop also matches id 2, so here both detail adapters are built from the same
            // category's children.
            int i2 = 0;
            while (i2 < this.mData.size()) {
                if (this.mData.get(i2).getId() == 2) {
                    this.detailAdapter = new DiscoverDetailAdapter(getActivity(), this.mData.get(i2).getChildren(), this.user_sub, getFragmentManager());
                    break;
                } else {
                    i2++;
                }
            }
            // In this mode the expandable list is always the visible pane, and the count label and
            // flat layout are hidden.
            this.mDetailExpandableList.setVisibility(0);
            this.user_sub.setVisibility(8);
            this.detail_list_layout.setVisibility(8);
        }
        this.mMenuList.setAdapter(this.menuAdapter);
        this.mDetailList.setAdapter(this.detailAdapter);
        this.mDetailExpandableList.setAdapter(this.detailExpandableAdapter);
        // The first group is expanded before the expand listener is registered below, so this
        // initial expansion sends no pingback.
        if (this.mDetailExpandableList.getCount() > 0) {
            this.mDetailExpandableList.expandGroup(0);
        }
        this.isExpandReport = true;
        this.mDetailExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                SubscriptionSet subset;
                PingBackBean bean;
                PingBackExtra extra;
                // Group expansions are reported only while the last category chosen in the menu
                // allows it.
                if (DiscoverTotalFragment.this.isExpandReport) {
                    subset = (SubscriptionSet) DiscoverTotalFragment.this.detailExpandableAdapter.getGroup(groupPosition);
                    bean = new PingBackBean("011020009", "", "01102", "");
                    extra = new PingBackExtra();
                    extra.setMap("e44", subset.getName());
                    // The group's numeric id is sent as a decimal string.
                    extra.setMap("e48", new StringBuilder(String.valueOf(subset.getId())).toString());
                    bean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(bean, DiscoverTotalFragment.this.getActivity());
                }
            }
        });
        this.mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getChildAt counts only the child views now on screen, not adapter positions. A
            // lastSelect outside the visible rows gives a null child, which is skipped.
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                View lastView = arg0.getChildAt(DiscoverTotalFragment.this.menuAdapter.lastSelect - arg0.getFirstVisiblePosition());
                if (lastView != null) {
                    ((ImageView) lastView.findViewById(R.id.discover_menu_isSelect_left)).setVisibility(8);
                    ((TextView) lastView.findViewById(R.id.discover_menu_title)).setSelected(false);
                }
                ((ImageView) arg1.findViewById(R.id.discover_menu_isSelect_left)).setVisibility(0);
                ((TextView) arg1.findViewById(R.id.discover_menu_title)).setSelected(true);
                // Recorded so the next click can clear this row's highlight and so syncData knows
                // which category is shown.
                DiscoverTotalFragment.this.menuAdapter.lastSelect = position;
                PingBackBean bean;
                SubscriptionSet subset;
                // An empty category hides both detail panes and the count label, and animates in
                // the no-content image instead.
                if (DiscoverTotalFragment.this.mData.get(position).getChildCount() > 0) {
                    DiscoverTotalFragment.this.discover_no_content.setVisibility(8);
                    int type=-1;
                    subset = DiscoverTotalFragment.this.mData.get(position);
                    // The type of the first child decides the pane. SubscriptionSet children go to
                    // the expandable list; other children are treated as Subscription items in the
                    // flat list.
                    if (subset.getChildren().get(0) instanceof SubscriptionSet) {
                        DiscoverTotalFragment.this.detailExpandableAdapter.setData(subset.getChildren());
                        DiscoverTotalFragment.this.detailExpandableAdapter.notifyDataSetChanged();
                        if (DiscoverTotalFragment.this.mDetailExpandableList.getCount() > 0) {
                            DiscoverTotalFragment.this.mDetailExpandableList.expandGroup(0);
                        }
                        DiscoverTotalFragment.this.detail_list_layout.setVisibility(8);
                        DiscoverTotalFragment.this.mDetailExpandableList.setVisibility(0);
                    } else {
                        ArrayList arr = subset.getChildren();
                        DiscoverTotalFragment.this.detailAdapter.setData(arr);
                        DiscoverTotalFragment.this.detailAdapter.notifyDataSetChanged();
                        DiscoverTotalFragment.this.detail_list_layout.setVisibility(0);
                        DiscoverTotalFragment.this.mDetailExpandableList.setVisibility(8);
                        // For user types 2, 3, 4 and 5 the label is hidden. For other users it is
                        // shown and refreshed only when the first item's type is 1 or 8.
                        type = DAOFactory.getUserDAO().getUser(Login.getLoginId(DiscoverTotalFragment.this.getActivity())).getUser_type();
                        if (type == 2 || type == 3 || type == 5 || type == 4) {
                            DiscoverTotalFragment.this.user_sub.setVisibility(8);
                        } else if (arr != null) {
                            type = ((Subscription) arr.get(0)).getType();
                            if (type == 1 || type == 8) {
                                DiscoverTotalFragment.this.initUserSub();
                                DiscoverTotalFragment.this.user_sub.setVisibility(0);
                            } else {
                                DiscoverTotalFragment.this.user_sub.setVisibility(8);
                            }
                        }
                    }
                } else {
                    Animation animation = AnimationUtils.loadAnimation(DiscoverTotalFragment.this.getActivity(), R.anim.right_in);
                    animation.setFillAfter(false);
                    DiscoverTotalFragment.this.discover_no_content.setVisibility(0);
                    DiscoverTotalFragment.this.discover_no_content.startAnimation(animation);
                    DiscoverTotalFragment.this.user_sub.setVisibility(8);
                    DiscoverTotalFragment.this.mDetailExpandableList.setVisibility(8);
                    DiscoverTotalFragment.this.detail_list_layout.setVisibility(8);
                }
                // The report id depends on the category id: 1, 2 and 8 each map to their own id.
                // Any other id keeps reportId null and leaves isExpandReport as it was.
                subset = DiscoverTotalFragment.this.mData.get(position);
                String reportId = null;
                switch (subset.getId()) {
                    case 1:
                        reportId = "011020002";
                        // After choosing category 1 or 8, later group expansions are not reported
                        // until a category with id 2 is chosen.
                        DiscoverTotalFragment.this.isExpandReport = false;
                        break;
                    case 2:
                        reportId = "011020003";
                        DiscoverTotalFragment.this.isExpandReport = true;
                        break;
                    case 8:
                        reportId = "011020004";
                        DiscoverTotalFragment.this.isExpandReport = false;
                        break;
                }
                bean = new PingBackBean(reportId, "", "01102", "");
                PingBackUtil.JsonToString(bean, DiscoverTotalFragment.this.getActivity());
            }
        });
        // Fills the count label once at setup; initUserSub does nothing for user types 2 to 5.
        initUserSub();
    }

    /**
     * For user types other than 2 to 5, counts the user's subscriptions whose type is 1 or 8 and
     * shows the total against the stored limit. For example, 3 matching subscriptions and a limit
     * of 10 append "3/10". For types 2 to 5 the label is left as it is.
     */
    public void initUserSub() {
        int myType = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
        if (!(myType == 3 || myType == 2 || myType == 4 || myType == 5)) {
            // The limit is read from the stored user record, looked up again by the same login id.
            int defCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_sub_count();
            int count = 0;
            Subscription subscription;
            for (Iterator it = VivaApplication.getUser(getActivity()).getmSubScription().iterator(); it.hasNext(); ) {
                subscription = (Subscription) it.next();
                if (subscription.getType() == 1 || subscription.getType() == 8) {
                    count++;
                }
            }
            this.user_sub.setVisibility(0);
            TextView textView = this.user_sub;
            StringBuilder append = new StringBuilder(String.valueOf(getResources().getString(R.string.sub_you_have_sub))).append(
                    count).append("/").append(defCount);
            textView.setText(append.append("个").toString());
        }
    }

    /**
     * Reloads the categories from the user's subscription set. It pushes the selected category's
     * children into the adapter matching its id, and assumes lastSelect is still a valid index in
     * the reloaded list.
     */
    public void syncData() {
        this.mData = VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1).getChildren();
        if (this.mData.get(this.menuAdapter.lastSelect).getId() == 2) {
            this.detailExpandableAdapter.syncData(this.mData.get(this.menuAdapter.lastSelect).getChildren());
        } else {
            this.detailAdapter.syncData(this.mData.get(this.menuAdapter.lastSelect).getChildren());
        }
        // The label is hidden after every sync, even when the synced category had shown it.
        this.user_sub.setVisibility(8);
    }

    /**
     * Only delegates; nothing is refreshed here on resume.
     */
    public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_back:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.discover_to_search:
                // With no ad model, search opens with null extras. Otherwise it gets the ad text,
                // the id as a string and the show URL.
                if (this.searchAdModel == null) {
                    SearchActivity.invoke(getActivity(), null, null, null);
                } else {
                    SearchActivity.invoke(getActivity(), this.searchAdModel.getAd(), String.valueOf(this.searchAdModel.getId()), this.searchAdModel.getShowurl());
                }
                break;
            default:
        }
    }
}
