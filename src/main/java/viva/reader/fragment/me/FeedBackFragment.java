/*
 * Shows the user's feedback thread as a chat-style list and lets them send new feedback. HttpTask
 * fetches all entries on open, and again after each successful send, then success() flattens each
 * entry into one or two ChartModel rows. setShowData() puts the first 20 rows into showDatas and
 * the rest into loadMore, and each pull-to-load-more moves up to 20 more across. The text watcher
 * filters what the user types, and onClick starts a CommitTask. The flags isOpen and iscommit
 * decide when a send may start.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.feedback.ChartModel;
import viva.reader.meta.me.feedback.FeedBackModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XListView;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TopicInfoListAdapter.OnCollectStateChangeLitener, XListView.IXListViewListener, XListView.OnXScrollListener {
	private HttpTask httpTask;
	/**
	 * Raw entries from the last fetch; chartModels holds them flattened into display rows and is
	 * emptied by setShowData.
	 */
	ArrayList<FeedBackModel> aFeedBackModels;
	ArrayList<ChartModel> chartModels;
	/**
	 * showDatas backs the adapter directly, and loadMore queues rows not yet shown. Every row sits
	 * in only one of the two lists.
	 */
	ArrayList<ChartModel> showDatas = new ArrayList<ChartModel>();
	ArrayList<ChartModel> loadMore = new ArrayList<ChartModel>();
	XListView mListView;
	/**
	 * Size of the first page and of each load-more step.
	 */
	private static final int mShowDataCount = 20;
	private static final int mLoadMoreCount = 20;
	private FeedBackAdapter adapter;
	/**
	 * False while a loading dialog is up or a commit is running. onClick starts a CommitTask only
	 * while it is true.
	 */
	private boolean isOpen = true;
	private EditText mWords;
	/**
	 * Row count of the last fetch. It is static, so every instance shares it. addDataLogic
	 * compares showDatas against it to tell when loading is done.
	 */
	private static int total = 0;
	private int COUNT = 0;
	private HttpTask loadTask;
	private boolean isFrom = false;//标记入口来源，为false时销毁后重新显示Me下的小红点
	/**
	 * True while the input box holds any text. onTextChanged sets it, and onClick requires it
	 * before sending.
	 */
	private boolean iscommit = false;
	private TextView noMessage;
	private CommitTask task;
	private static final int MAX_TEXT_LENGTH = 200;
	private InputMethodManager imm;
	/**
	 * The "from" flag decides whether onDestroy shows the red dot again on the Me header.
	 */
	public static FeedBackFragment newInstance(boolean from){
		FeedBackFragment fbf = new FeedBackFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("from", from);
		fbf.setArguments(bundle);
		return fbf;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Hides the tab bar each time this fragment comes to the front.
		TabHome.hide();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		isFrom = getArguments().getBoolean("from");
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setText(R.string.setting_feedback_me);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.me_right_red).setVisibility(View.GONE);
		View layout=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback, null);
		mListView=(XListView) layout.findViewById(R.id.feedback_list);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		// Pull-to-refresh is off and load-more starts on. success() turns load-more off again when
		// the data fits on one page.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setEnableLoadMore(true);
		if(VivaApplication.config.isNightMode()){
			mListView.setBackgroundResource(R.color.jingxuan_bg_color_night);
		}else{
			mListView.setBackgroundResource(R.color.day_300);
		}
		TextView footer = (TextView)mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
		footer.setText(R.string.xlistview_footer_hint_normal);
		footer.setBackgroundColor(android.R.color.transparent);
		mListView.mFooterView.invalidate();
		noMessage = (TextView) layout.findViewById(R.id.me_feedback_nomessage);
		mWords = (EditText) layout.findViewById(R.id.feedback_edittext);
		mWords.addTextChangedListener(this);
		mWords.setOnClickListener(this);
		mWords.requestFocus();
		imm = (InputMethodManager) mWords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		commit = (TextView) layout.findViewById(R.id.feedback_commit);
		commit.setOnClickListener(this);
		// Any parameter other than "loadmore" makes HttpTask fetch the full list, so the empty
		// string here triggers the first load.
		httpTask = new HttpTask();
		AppUtil.startTask(httpTask, new String[]{""});
		return layout;
	}
	
	/**
	 * Has two modes keyed by its parameter: a full fetch, or a "loadmore" run that does no network
	 * call and returns null. A null result then sends onPostExecute into the local paging path.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<ArrayList<FeedBackModel>>>{
		DialogFragment dialog;
		LoadingDialogFragment loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Blocks commits until the loading dialog's dismiss listener, or success() or fail(),
			// sets isOpen back to true.
			isOpen = false;
			loadingDialog.show(getFragmentManager(), "loading");
			loadingDialog.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
				
				@Override
				public void onDismiss() {
					isOpen = true;
				}
			});
		}
		@Override
		protected Result<ArrayList<FeedBackModel>> doInBackground(String... params) {
			String type=params[0];
			if(!"loadmore".equals(type)){
				HttpHelper httpHelper=new HttpHelper();
				return httpHelper.feedback();
			}else{
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Result<ArrayList<FeedBackModel>> result) {

			if(loadingDialog!=null){
				loadingDialog.dismissAllowingStateLoss1();
			}
			// A null result, from a load-more run, also goes to success(), which then pages from
			// loadMore instead of rebuilding.
			if(result!=null&&(result.getCode()!=0)){
				fail(result);
			}else{
				success(result);
			}
		}
	}
	
	/**
	 * With data, it rebuilds rows, paging and a new adapter. With a null result, it only appends
	 * the next page.
	 */
	public void success(Result<ArrayList<FeedBackModel>> result) {
		if(!mListView.isShown()){
			mListView.setVisibility(View.VISIBLE);
		}
		if(noMessage.isShown()){
			noMessage.setVisibility(View.GONE);
		}
		chartModels = new ArrayList<ChartModel>();
		if(result!=null){
			if(result.getData()!=null){
				aFeedBackModels = result.getData();
				
				for(FeedBackModel f : aFeedBackModels){
					
					// A reply row is added only when the reply has a nonzero time and non-empty
					// text. It goes right before the user's own message, so each entry yields one
					// or two rows.
					if((f.getReplyAt()!=0)&&(f.getReplyContent()!=null)&&!(f.getReplyContent().equals(""))){
						ChartModel chartModel = new ChartModel(f.getId(),f.getReplyContent(), f.getReplyAt(), true);
						chartModels.add(chartModel);
					}
						ChartModel chartModel = new ChartModel(f.getId(),f.getContent(), f.getCreateAt(), false);
						chartModels.add(chartModel);
				}
				// total is taken before setShowData empties chartModels. For example, 12 entries
				// with 8 replies give 20 rows, which is one page with load-more off.
				total = chartModels.size();
				if(chartModels.size()<=mShowDataCount){
					mListView.setPullLoadEnable(false);
					mListView.setEnableLoadMore(false);
				}else{
					mListView.setPullLoadEnable(true);
					mListView.setEnableLoadMore(true);
				}
				// An empty list hides the list view and shows the no-message text. Setting the
				// adapter on the empty list still happens.
				if (chartModels.size()<=0) {
					mListView.setVisibility(View.GONE);
					noMessage.setVisibility(View.VISIBLE);
				}
				setShowData(chartModels);
				
				adapter = new FeedBackAdapter();
				mListView.setAdapter(adapter);
				isOpen = true;
			}
		}else{
			addDataLogic();
		}
	 }
	/**
	 * Moves up to 20 rows from the head of loadMore into showDatas. For example, with 45 rows: the
	 * first page shows 20, the first load-more brings it to 40, the second to 45. At 45 it equals
	 * total, and load-more is disabled.
	 */
	private void addDataLogic() {

		int count = Math.min(mShowDataCount, loadMore.size());
		ArrayList<ChartModel> block = loadMore;
		Iterator<ChartModel> it = block.iterator();
		ArrayList<ChartModel> temp = new ArrayList<ChartModel>();
		for (int i = 0; i < count; i ++) {
			if (it.hasNext()) {
				ChartModel topicblock = it.next();
				temp.add(topicblock);
				it.remove();
			} else {
				break;
			}
		}
		adapter.appendData(temp);
		adapter.notifyDataSetChanged();
		mListView.stopLoadMore();
		// Only an exact match with total switches paging off.
		if(showDatas.size()==total){
			mListView.setPullLoadEnable(false);
			mListView.setEnableLoadMore(false);
		}
		
	}

	/**
	 * Splits totalList into the first page (showDatas) and the remainder (loadMore), removing the
	 * items from totalList as it goes. Both lists are cleared first, so a fresh fetch replaces
	 * earlier rows.
	 */
	private void setShowData(ArrayList<ChartModel> totalList) {

		if(totalList!=null){
			if(showDatas.size()>0){
				showDatas.clear();
			}
			if(loadMore.size()>0){
				loadMore.clear();
			}
			Iterator<ChartModel> it = totalList.iterator();
			if(totalList.size()<=mShowDataCount){
				while(it.hasNext()){
					showDatas.add(it.next());
					it.remove();
				}
			}else{
				int i =0;
				while (it.hasNext()&&(i<mShowDataCount)) {
					showDatas.add(i, it.next());
					it.remove();
					i++;
				}
			}
			// The iterator is already past the first page here, so this drains only the leftover
			// rows into loadMore.
			if(totalList.size()>0&&loadMore.size()<=0){
				while(it.hasNext()){
					loadMore.add(it.next());
					it.remove();
				}
			}
		}
	}

	/**
	 * Clears isOpen's block, hides the list, and picks the toast by whether the device has a
	 * network connection.
	 */
	public void fail(Result<ArrayList<FeedBackModel>> result){
		isOpen = true;
		mListView.setVisibility(View.GONE);
		noMessage.setVisibility(View.VISIBLE);
		if (getActivity() != null){
			 if (NetworkUtil.isNetConnected(getActivity())) {
			 	UtilPopups.instance().showTextToast(getActivity(),
					 R.string.net_time_out);
	            } else {
				 UtilPopups.instance().showTextToast(getActivity(), R.string.not_net);
			 }
		}
    }
	/**
	 * Looks up the stored user for the current login id. User types 2 through 5 count as logged
	 * in, and any other type does not.
	 */
	private boolean isLogin(){
		int user_type = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(getActivity())).getUser_type();
		if(user_type==2||user_type == 3||user_type == 5||user_type == 4){
			return true;
		}else{
			return false;
		}
	}
	
    /**
     * Reads showDatas from the fragment. appendData writes into that same list, so calling
     * notifyDataSetChanged is enough to refresh.
     */
    class FeedBackAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return showDatas.size();
		}

		public void appendData(ArrayList<ChartModel> modes) {
			if(modes!=null&&(modes.size()>0)){
				for(ChartModel mode:modes){
					showDatas.add(mode);
				}
			}
		 }
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ChartModel.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			Item item=null;
			if(convertView==null){
				item=new Item();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback_list_item, null);
				item.feedback_icon_head=(ImageView) convertView.findViewById(R.id.feedback_icon_head);
				item.feedback_label_name=(TextView) convertView.findViewById(R.id.feedback_label_name);
				item.feedback_text_content=(TextView) convertView.findViewById(R.id.feedback_text_content);
				convertView.setTag(item);
			}else{
				item=(Item) convertView.getTag();
			}
			// Staff reply rows show the head icon and a padded label. User rows hide the icon but
			// keep its space (INVISIBLE), and show the nickname or a fallback label, followed by
			// the relative time.
			if (showDatas.get(position).isVIVA()) {
				item.feedback_label_name.setText("VIVA客服"+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate()));
				item.feedback_icon_head.setVisibility(View.VISIBLE);
	            int padding = getResources().getDimensionPixelOffset(R.dimen.about_app_table_margin_top) / 2;
				item.feedback_label_name.setPadding(padding, 0, 0, 0);
			}else{
				item.feedback_label_name.setPadding(0, 0, 0, 0);
				item.feedback_label_name.setText(isLogin()?(DAOFactory.getUserDAO()
		        		 .getUser(Login.getLoginId(getActivity())).getNickName()+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate())):("我"+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate())));
				item.feedback_icon_head.setVisibility(View.INVISIBLE);
			}
			item.feedback_text_content.setText(showDatas.get(position).getContent());
			return convertView;
		}

	      class Item{
			ImageView feedback_icon_head;
			TextView feedback_label_name;
			TextView feedback_text_content;
			RelativeLayout service_layout;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_commit:
			// Any earlier CommitTask is cancelled before the new text is checked.
			if(task!=null){
				task.cancel(true);
			}
			if(!TextUtils.isEmpty(mWords.getText().toString())){
				// Text of fewer than 5 characters after trimming is refused with a toast before
				// any network call.
				if(mWords.getText().toString().trim().length()<5){
					UtilPopups.instance().showTextToast(getActivity(),R.string.feed_input_so_low_to_warn);
					return;
				}
				// A send starts only when no dialog or commit is active and the box is non-empty.
				// isOpen is cleared at once, so a second tap cannot start another commit.
				if(isOpen&&iscommit){
					task = new CommitTask();
					AppUtil.startTask(task, new String[]{mWords.getText().toString()});
					isOpen = false;
				}
			}else{
				UtilPopups.instance().showTextToast(getActivity(),R.string.feed_input_null_to_warn);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Sends the text in the background behind a loading dialog. The dialog's dismiss listener sets
	 * isOpen back to true.
	 */
	class CommitTask extends AsyncTask<String, Void, Result<Void>>{
		LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
		@Override
		protected void onPreExecute() {
			dia.show(getFragmentManager(),"loading");
			dia.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {

				@Override
				public void onDismiss() {

					isOpen = true;
				}
			});
			super.onPreExecute();
		}
		@Override
		protected Result<Void> doInBackground(String... params) {
			String content = params[0];
			HttpHelper httpHelper=new HttpHelper();
			return httpHelper.CommitFeedBack(content,null);
		}
		
		@Override
		protected void onPostExecute(Result<Void> result) {

			if(dia!=null){
				dia.dismissAllowingStateLoss1();
			}
			// Server code -1401 is handled here, with the same toast as the too-short check when
			// online. Other nonzero codes go to commitFail.
			if(result.getCode()!=0){
				if(result.getCode() == -1401){
					if(NetworkUtil.isNetConnected(getActivity())){
						UtilPopups.instance().showTextToast(getActivity(),R.string.feed_input_so_low_to_warn);
					}else{
						UtilPopups.instance().showTextToast(getActivity(),R.string.not_net);
					}
					isOpen = true;
				}else{
					commitFail();
				}
			}else{
				commitSuccess(result);
			}
		}
	}
	
	/**
	 * Cancels the first fetch and the latest commit, and may show the red dot again, depending on
	 * the "from" flag.
	 */
	@Override
	public void onDestroy() {

		if(httpTask!=null){
			httpTask.cancel(true);
		}
		if(task!=null){
			task.cancel(true);
		}
		//判断从哪里点击显示的Me下的小红点儿
		if(!isFrom){
			getActivity().findViewById(R.id.me_right_red).setVisibility(View.VISIBLE);
		}
		super.onDestroy();
		// Hides the soft keyboard for the input box's window.
		imm.hideSoftInputFromWindow(mWords.getWindowToken(),0); //强制隐藏键盘 
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
		// Input is capped at 200 characters by deleting the tail. The deletion fires the watcher
		// callbacks again.
		if (editable.length() > MAX_TEXT_LENGTH) {
            editable.delete(MAX_TEXT_LENGTH, editable.length());
		}
		
		//提交成功后输入框被设为不可点击，有输入时恢复
		if(!mWords.isClickable()){
			mWords.setClickable(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		// Saves the text before each edit so a rejected edit can be undone. This is skipped while
		// a restore is in progress.
		if(!resetText){
			cursorPos = mWords.getSelectionEnd();
	        // 这里用s.toString()而不直接用s是因为如果用s，
	        // 那么，tmp和s在内存中指向的是同一个地址，s改变了，
	        // tmp也就改变了，那么文本就无法还原了
			tmp = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (!resetText) {
			// Only edits that insert exactly two characters at once are checked, one character at
			// a time, against pattern.
			if ( count == 2) {
	            //一次输入两个字符时逐个校验是否为允许的字符
				CharSequence input = s.subSequence(start, start + count);
				int len = input.length();
				for(int i = 0;i<len; i++ ) {
					char codePoint = input.charAt(i);
					Matcher matcher = pattern.matcher(String.valueOf(codePoint));
					if(!matcher.matches()){
						// setText re-enters the watcher. resetText keeps tmp from being
						// overwritten, and the else branch below clears the flag, so the restored
						// text is not checked again.
						resetText = true;
						// 不允许的字符就将文本还原为输入之前的内容
						mWords.setText(tmp);
						mWords.invalidate();
					}
				}
			}
		} else {
			resetText = false;
		}
		// Keeps iscommit and the send button's selected state in step with whether the box is
		// empty.
		if(s.length()>0){
			iscommit = true;
			commit.setSelected(true);
		}else{
			iscommit = false;
			commit.setSelected(false);
		}
		
		// Fires before afterTextChanged trims the text, so the toast appears once for the overlong
		// edit.
		if(s.length()>MAX_TEXT_LENGTH){
			UtilPopups.instance().showTextToast(getActivity(), "您输入的文字已超过200个字");
		}
	}
	/**
	 * Used only by onTextChanged, with each character matched on its own.
	 */
	Pattern pattern = Pattern.compile(
            "^[a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]|…|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$");

	/**
	 * Refetches the full list so the new message appears. Any HttpTask parameter other than
	 * "loadmore" does this, so the URL string only serves as that parameter.
	 */
	public void commitSuccess(Result<Void> result){
		UtilPopups.instance().showTextToast(getActivity(), R.string.feedback_success);
		if(loadTask!=null){
			loadTask.cancel(true);
		}
		loadTask = new HttpTask();
		AppUtil.startTask(loadTask, new String[]{"http://203.0.113.1/x1-interface-v5/json/myfeedback.json?"});
		mWords.setText(null);
		// The box becomes unclickable after a send, and afterTextChanged makes it clickable again
		// on the next input.
		mWords.setClickable(false);
	}
	/**
	 * True between a rejected edit's setText call and the callback that clears it.
	 */
	private boolean resetText;
	private int cursorPos;
	private String tmp;
	private TextView commit;
	public void commitFail(){
		isOpen = true;
		if (getActivity() != null){
			 if (NetworkUtil.isNetConnected(getActivity())) {
			 	UtilPopups.instance().showTextToast(getActivity(),
					 R.string.net_time_out);
	            } else {
				 UtilPopups.instance().showTextToast(getActivity(), R.string.not_net);
			 }
		}
    }
	
	
	@Override
	public void onColectClick(TopicItem item, boolean isModfy) {

	}

	@Override
	public void onRefresh(XListView listview) {

		
	}
	@Override
	public void onLoadMore(XListView listview) {
		// Starts a "loadmore" HttpTask, which skips the network and appends the next page from
		// loadMore in success().
		HttpTask httpTask = new HttpTask();
		AppUtil.startTask(httpTask, new String[]{"loadmore"});
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
