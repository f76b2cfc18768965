/*
 * Lets the user view and delete their fixed interest subscriptions from the hot-topic page. The
 * list comes from the application user's subscriptions, with type 2 left out. The edit button
 * switches the adapter into edit mode, and in that mode it deletes whatever is checked. Checked
 * items reach modifyDeleteList through onCheckedChanged and collect in mDeleteList. The close
 * button cancels edit mode, or outside edit mode tells the host activity to close. onAttach must
 * run before onCreateView, because the adapter is built with the listener captured there.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import viva.jcwb.R;
import viva.reader.adapter.InterestGridAdapter;
import viva.reader.adapter.InterestListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

/**
 * 热点页的兴趣固定频道编辑
 */
public class InterestFragment extends BaseFragment implements View.OnClickListener, InterestGridAdapter.OnItemCheckedChangeListener {
	/**
	 * Replaced by a new instance after each successful deletion, so code must always go through
	 * this field rather than keep its own reference.
	 */
	private InterestListAdapter mAdapter;
	
	/**
	 * Subscriptions checked for removal while in edit mode; emptied when editing is cancelled and
	 * after a successful unsubscribe.
	 */
	private ArrayList<Subscription> mDeleteList;
	private ArrayList<Subscription> mTagModelList;
	
	private LinearLayout mView;
	private TextView editOrder;
	private TextView closePage;
	private TextView count;
	
	private ListView mListView;
	/**
	 * The most subscriptions the logged-in user may hold, read from the user DAO; shown as the
	 * right-hand number of the count label.
	 */
	private int canOrderCount;
	private InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener;
	public static final String	TAG					= InterestFragment.class.getSimpleName();
	public static final String	KEY_INTEREST_DATA	= "intrest_data_key";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		canOrderCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_sub_count();
		ArrayList<Subscription> subList=VivaApplication.getUser(getActivity()).getmSubScription();
		ArrayList<Subscription> finalList=new ArrayList<Subscription>();
		if(subList !=null){
		for(Subscription sub:subList){
			// Type 2 subscriptions never appear here; the same filter is repeated after deletion,
			// so both must change together.
			if(sub.getType()!=2){
				finalList.add(sub);
			}
		}
		}
		mTagModelList=finalList;
		
		mDeleteList = new ArrayList<Subscription>();
		mView = (LinearLayout) inflater.inflate(R.layout.fragment_interest, null);
		editOrder = (TextView) mView.findViewById(R.id.fragment_homepage_order_edit);
		closePage = (TextView) mView.findViewById(R.id.fragment_homepage_order_close);
		editOrder.setOnClickListener(this);
		closePage.setOnClickListener(this);
		
		mListView = (ListView) mView.findViewById(R.id.fragment_interest_list);
		// The adapter gets the activity's grid-click listener from onAttach and this fragment as
		// its check-change listener.
		mAdapter = new InterestListAdapter(getActivity(), mTagModelList, mOnGridItemClickListener, this);
		mListView.setAdapter(mAdapter);
		
		// 加入订制数量
		int UserType = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
		count = (TextView) mView.findViewById(R.id.interest_ordercount);
		// Shows the adapter's ordered count over the limit, e.g. an OrderCount of 3 and a limit of
		// 10 give "(3 / 10)".
		count.setText("(" + String.valueOf(mAdapter.OrderCount) + " / " + String.valueOf(canOrderCount) + ")");
		// The count label is shown only for user type 1 and hidden for every other type.
		if (UserType == 1) {
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
		
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnGridItemClickListener, or this cast throws
		// ClassCastException before the fragment attaches.
		mOnGridItemClickListener = (InterestListAdapter.OnGridItemClickListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_homepage_order_edit:
				logicOnEditClick();
				break;
			case R.id.fragment_homepage_order_close:
				onCloseClick();
				break;
			default:
				break;
		}
	}
	
	/**
	 * logic on click of close order button
	 */
	private void onCloseClick() {
		// In edit mode the close button acts as cancel: it leaves edit mode, restores both labels
		// and drops pending deletions without unsubscribing anything.
		if (mAdapter.ismEditAble()) {
			mAdapter.setmEditAble(false);
			mAdapter.notifyDataSetChanged();
			editOrder.setText(R.string.homepage_edit);
			editOrder.setSelected(false);
			closePage.setText(R.string.homepage_close);
			mDeleteList.clear();
		} else {
			// Outside edit mode it records a ping-back event and asks the host activity to close
			// this page.
			PingBackBean pbb = new PingBackBean("011080004","01108","01108","01107");
			PingBackUtil.JsonToString(pbb, getActivity());
			if (mOnGridItemClickListener != null) {
				mOnGridItemClickListener.onOrderCloseClick();
			}
			onDetach();
		}
		
	}
	
	/**
	 * logic on click of edit order button
	 */
	private void logicOnEditClick() {
		if (mAdapter != null) {
			if (mAdapter.ismEditAble()) {
				// With nothing checked the press does nothing; it returns before
				// notifyDataSetChanged and stays in edit mode.
				if (mDeleteList.isEmpty())
					return;
				// On failure nothing below runs, so the list and the pending deletions stay as
				// they were.
				boolean success = VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList, getActivity());
				if (success) {
					mTagModelList = VivaApplication.getUser(getActivity()).getmSubScription();
					ArrayList<Subscription> finalList=new ArrayList<Subscription>();
					if(mTagModelList !=null){
						for(Subscription sub:mTagModelList){
							if(sub.getType()!=2){
								finalList.add(sub);
							}
						}
						mTagModelList=finalList;
					}
					// A fresh adapter is built from the refiltered list and left editable, so the
					// user stays in delete mode after the rows disappear.
					mAdapter = new InterestListAdapter(getActivity(), mTagModelList, mOnGridItemClickListener, this);
					mAdapter.setmEditAble(true);
					mListView.setAdapter(mAdapter);
					editOrder.setSelected(false);
					mDeleteList.clear();
					count.setText("(" + String.valueOf(mAdapter.OrderCount) + " / " + String.valueOf(canOrderCount) + ")");
				}
            }else {
                // Entering edit mode relabels the buttons to delete and cancel; the second press
                // then takes the deletion branch above.
                mAdapter.setmEditAble(true);
                editOrder.setText(R.string.homepage_delete);
                closePage.setText(R.string.cancel);

                PingBackBean pbb = new PingBackBean("011080001","01108","01108","01108");
                PingBackUtil.JsonToString(pbb, getActivity());
            }
            mAdapter.notifyDataSetChanged();

		}
	}
	
	@Override
	public void onCheckedChanged(Subscription item, boolean isChecked) {
		modifyDeleteList(item, isChecked);
	}
	
	/**
	 * modify the delete model list
	 * @param item
	 * @param isChecked
	 */
	private void modifyDeleteList(Subscription item, boolean isChecked) {
		boolean hasItem = false;
		Iterator<Subscription> it = mDeleteList.iterator();
		while (it.hasNext()) {
			Subscription listItem = it.next();
			// Two entries are the same subscription only when both id and type match.
			if (listItem.getId() == item.getId() && listItem.getType() == item.getType()) {
				hasItem = true;
				if (!isChecked) {
					it.remove();
				} else {
					// The item is marked unsubscribed as soon as it is queued for deletion.
					item.setIssubscribed(false);
					mDeleteList.add(item);
				}
				// Stops the loop right after the list has been changed, so the iterator is not
				// advanced over a modified list.
				break;
			}
			
		}
		// 空或没有找到
		if (!hasItem && isChecked) {
			item.setIssubscribed(false);
			mDeleteList.add(item);
		}
		// 根据删除数量，控制编辑按钮选中状态
		if (mDeleteList.isEmpty()) {
			editOrder.setSelected(false);
		} else {
			editOrder.setSelected(true);
		}
	}
}
