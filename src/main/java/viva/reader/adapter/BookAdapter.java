/*
 * Backs a grid of subscribed channels that the user can reorder by dragging and delete in edit
 * mode. getView builds a fresh cell for each call. It styles the cell from adapter flags
 * (editable, visible, a pending drop position, a pending removal) and from shared InterestConfig
 * state such as isMove and holdPosition. exchange moves an item within the list. Deletion takes
 * two steps: RemoveAt hides the cell, then remove takes it out of the list. Delete-icon taps are
 * posted as messages to the InterestConfig handler.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.jcwb.R;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.guidance.Subscription;

public class BookAdapter extends BaseAdapter{

	private boolean isItemShow = false;
	static final String TAG = "DragAdapter";
	private Context context;
	public List<Subscription> mTagModelList;
	private LayoutInflater inflater;
	private boolean isChanged = false;
	// 是否显示可编辑的字体颜色
	private boolean isEditable;
	//是否点击进入编辑状态
	private boolean isLongClick;
	// 管理类型，决定前几项是否可以拖拽
    private int manageDataType;
	/**
	 * Highest locked index; cantDrag compares against it inclusively.
	 */
	private int noSwapCount;
	//拖放的目标位置
	private int holdPosition;
	/**
	 * When false, getView clears the last cell's text.
	 */
	boolean isVisible = true;
	//返回当前栏目列表
	public List<Subscription> getChannnelLst() {
		return mTagModelList;
	}
	
	//待删除项的位置，-1 表示没有
	public int remove_position = -1;
	public class DelItemClickListender implements View.OnClickListener {
		private int mItemPos;
		public DelItemClickListender(int pos){
			mItemPos = pos;
		}
		@Override
		public void onClick(View v) {
			// what 5 carries the tapped position in arg1; the receiving handler decides what
			// happens next.
			Message msg = Message.obtain();
			msg.arg1 = mItemPos;
			msg.what = 5;
			InterestConfig.mHandler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * @param context 上下文
	 * @param list 频道列表
	 * @param manageType 管理类型
	 * @param noSwapCount 不可以拖拽的栏目数量为其前几项
	 */
	public BookAdapter(Context context, List<Subscription> list, int manageType, int noSwapCount) {
		this.context = context;
		this.mTagModelList = list;
		inflater = LayoutInflater.from(context);
		this.manageDataType = manageType;
		this.noSwapCount = noSwapCount;
		this.isEditable = false;

		this.isLongClick = false;//默认不是可编辑状态


	}

	@Override
	public int getCount() {
		return (mTagModelList == null) ? 0 : mTagModelList.size();
	}

	@Override
	public Subscription getItem(int position) {
		if (mTagModelList == null || mTagModelList.size() == 0) {
			return null;
		}
		return mTagModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create a new view for item at the specified position
	@Override
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.book_item, null);
		TextView item_text = (TextView) view.findViewById(R.id.tv_interest_item);
		ImageView iv_insert_redmine = (ImageView) view.findViewById(R.id.iv_insert_redmine);
		ImageView ivDelItem = (ImageView) view.findViewById(R.id.interest_del_iv);

		Subscription mTagModel = getItem(position);
		final String name = mTagModel.getName();
		item_text.setText(name);
		final String fromItemText = item_text.getText().toString();

		if (name != null) {
            // The red marker shows only inside MagazineActivity, and only when mapName maps this
            // name to itself.
            if(name.equals(VivaApplication.mapName.get(name)) && context instanceof MagazineActivity){
            	iv_insert_redmine.setVisibility(View.VISIBLE);
            }

            if (name.equals(VivaApplication.getInstance().tagModel)) {
				item_text.setTextColor(context.getResources().getColor(R.color.dontclickitem));
			}
		}
		
		// Locked cells lose the red marker and cannot be clicked, whatever the marker check above
		// decided.
		if (cantDrag(position, noSwapCount)) {
			item_text.setEnabled(false);
			item_text.setClickable(false);
			iv_insert_redmine.setVisibility(View.GONE);
		}
		// A cell with empty text is made invisible and skips every later step, including attaching
		// the delete listener.
		if(fromItemText.equals("")){
			iv_insert_redmine.setVisibility(View.GONE);
			view.setVisibility(View.INVISIBLE);

		}else{

		// exchange sets isChanged, and it is reset at the first render of holdPosition, so the
		// drop cell is blanked once per move, and not while isItemShow is true.
		if (isChanged && (position == holdPosition) && !isItemShow) {
			item_text.setVisibility(View.INVISIBLE);
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			isChanged = false;
		} else if (!isVisible && (position == -1 + mTagModelList.size())) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
		} else if (InterestConfig.isMove && position != 0
				&& fromItemText.equals(context.getResources().getString(R.string.interest_more))) {
			// 此情况不做处理
		}
		
		if (isEditable) {
			
			if (cantDrag(position, noSwapCount)) {
				//改变不可以拖动的文字颜色

					if (!name.equals(VivaApplication.getInstance().tagModel)) {
						if (VivaApplication.config.isNightMode()) {
							item_text.setTextColor(Color.parseColor("#555555"));
						} else {
							item_text.setTextColor(Color.parseColor("#999999"));
						}
					}
					
					if (VivaApplication.config.isNightMode()) {
						item_text.setBackgroundResource(R.drawable.channel_drag_no_bg_night);
					} else {
						item_text.setBackgroundResource(R.drawable.channel_drag_no_bg_day);
					}
				
				
			} else {
				//普通遍框

					if (VivaApplication.config.isNightMode()) {
						item_text.setBackgroundResource(R.drawable.channel_dot_frame_night);
					} else {
						item_text.setBackgroundResource(R.drawable.channel_drag_dot_frame);
					}

				ivDelItem.setVisibility(View.VISIBLE);
			}
		} else {
			ivDelItem.setVisibility(View.GONE);
		}

		// Runs after the branches above, so a text view hidden at the drop position is shown again
		// and only its cleared text remains.
		item_text.setVisibility(View.VISIBLE);
			//长安能拖动的item ，其item中的textvew会变为空。
		if(InterestConfig.isMove &&position == InterestConfig.holdPosition){
			item_text.setText("");
			iv_insert_redmine.setVisibility(View.GONE);
			ivDelItem.setVisibility(View.GONE);
			}
		// The cell marked by RemoveAt stays in the list but is hidden until remove() is called.
		if (position == remove_position) {
			view.setVisibility(View.INVISIBLE);
			}
		ivDelItem.setOnClickListener(new DelItemClickListender(position));
		}
		return view;
	}

	/**
	 * 
	 * @param position gridViews 的position
	 * @param noSwapCount 不可以拖拽的项
	 * @return 该位置的项是否不可拖拽
	 */
	private boolean cantDrag(int position, int noSwapCount) {
		if (manageDataType == 101 || manageDataType == 102 
				|| manageDataType == 103) {
			// Inclusive: with noSwapCount 2, positions 0, 1 and 2 are locked. Manage types other
			// than 101, 102 and 103 lock nothing.
			return position <= noSwapCount;
		}
		return false;
	}

	// move the item when it is draged
	public void exchange(int dragPostion, int dropPostion) {
		holdPosition = dropPostion;
		Subscription dragItem = getItem(dragPostion);
		Log.d(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
		// The item is inserted before the old copy is removed, which shifts indices, hence the +1
		// offsets. On A,B,C,D,E, dragging 1 to 3 adds B at 4 and removes index 1, giving
		// A,C,D,B,E. Dragging 3 to 1 adds D at 1 and removes index 4, giving A,D,B,C,E.
		if (dragPostion < dropPostion) {
			mTagModelList.add(dropPostion + 1, dragItem);
			mTagModelList.remove(dragPostion);
		} else {
			mTagModelList.add(dropPostion, dragItem);
			mTagModelList.remove(dragPostion + 1);
		}
		isChanged = true;
		InterestConfig.isEdited = true;
		notifyDataSetChanged();
	}
 
	//标记待删除项并刷新
	public void RemoveAt(final int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

    //删除已标记的项
	public void remove() {
		// Removes whatever index remove_position holds, so it must follow RemoveAt.
		mTagModelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list reference without notifyDataSetChanged, so the caller must refresh the grid.
	 */
	public void setListDate(List<Subscription> list) {
		mTagModelList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}	
	
	public void setVisible(boolean visible) {
		isVisible = visible;
	}	
	
	public void setShowDropItem(boolean show){
		isItemShow = show;
	}
	public void setEditable(boolean edit) {
		isEditable = edit;
	}
	public boolean getEditable() {
		return isEditable;
	}

	public void setLongClick(boolean edit) {
		isLongClick = edit;
	}
	public boolean getLongClick() {
		return isLongClick;
	}
}
