/*
 * Shows the signed-in user's own comments in a list that loads 20 at a time from
 * HttpHelper.getMyCommentlist. The first page comes through HttpTask, which shows a loading dialog
 * and then calls onSucced or onError. Later pages load when scrolling stops on the last row: load
 * runs the request on a plain thread and posts the outcome to the main-thread handler. listAll
 * backs the adapter, while the size of list sets the next start offset. isLoading stops a second
 * page request from starting while one is pending.
 */
package viva.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.adapter.MyCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.me.MycommentModel;
import viva.reader.meta.me.MycommentlistModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.XListView;

public class MyCommentActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {
	private Button back;
	private View mView;
	private List<MycommentModel> list;
	private List<MycommentModel> listAll;
	private MyCommentAdapter adapter;
	private XListView commentList;
	private CircularProgress mProgressBar;
	private TextView mCommentLoad;
	private int lastVisibleIndex;
	private boolean isLoading;
	private TextView noMessage;
	/**
	 * endCount is never reassigned, so every request passes 20 as its second argument, while
	 * startCount follows the number of rows loaded.
	 */
	private int startCount = 0;
	private int endCount = 20;
	private boolean canLoadMore = true;
	/**
	 * Lets the footer be removed at most once, on the first empty page.
	 */
	private boolean mIsFinish = true;
	/**
	 * Shared loading dialog, shown in HttpTask.onPreExecute and dismissed on success or in
	 * onError.
	 */
	private LoadingDialogFragment dia = LoadingDialogFragment
			.getLoadingDialogInstance();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_mycomment);
		back = (Button) findViewById(R.id.back_mycomment);
		noMessage = (TextView) findViewById(R.id.mycomment_nomessage);
		mView = LayoutInflater.from(this).inflate(R.layout.comment_loading,
				null, false);
		mCommentLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mView
				.findViewById(R.id.comment_footer_progress);
		commentList = (XListView) findViewById(R.id.mycomment_xlist);
		commentList.setXListViewListener(this);
		commentList.setOnScrollListener(this);
		commentList.setPullRefreshEnable(false);
		commentList.setPullLoadEnable(false);
		back.setOnClickListener(this);

		listAll = new ArrayList<MycommentModel>();
		// When offline at start, no request is made and the empty-state message appears at once.
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpTask(), startCount + "", endCount + "");
		} else {
			onError();
		}

	}

	/**
	 * If the page list is null, the screen is left unchanged. An empty list is treated like a
	 * failure and shows the no-message state.
	 */
	private void onSucced(MycommentlistModel model) {
		if (model.getList() != null) {
			list = model.getList();
			if (list.size() <= 0) {
				onError();
			} else {
				// The "load more" footer is added only when the first page is full (20 or more
				// rows), because a shorter page leaves nothing further to fetch.
				if (list.size() >= 20) {
					commentList.addFooterView(mView);
				}
				listAll.addAll(list);
				// The adapter wraps listAll, so rows appended later appear after
				// notifyDataSetChanged without a new adapter.
				adapter = new MyCommentAdapter(listAll, this);
				commentList.setAdapter(adapter);
			}
		}
	}

	/**
	 * Serves three cases: offline start, failed first request and empty first page. The background
	 * follows night mode before the message is shown.
	 */
	private void onError() {
		if (dia != null) {
			dia.dismissAllowingStateLoss1();
		}
		if (VivaApplication.config.isNightMode()) {
			findViewById(R.id.background_mycomment).setBackgroundResource(
					R.color.night_132);
		} else {
			findViewById(R.id.background_mycomment).setBackgroundResource(
					R.color.day_300);
		}
		noMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh(XListView listview) {

	}

	@Override
	public void onLoadMore(XListView listview) {

	}

	/**
	 * Handles the codes that load sends: 0 carries a page in obj, 1 means an empty page and 2
	 * means failure. Every code clears isLoading, so scrolling can request again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<MycommentModel> page = (List<MycommentModel>) msg.obj;
				listAll.addAll(page);
				// list grows along with listAll so the next start offset moves past the new rows,
				// e.g. 20 rows then a second page of 20 gives start 40.
				list.addAll(page);
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				if (mIsFinish) {
					mIsFinish = false;
					commentList.removeFooterView(mView);
				}
			}

		};
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling has stopped and the last visible position reaches the
		// adapter's final row. A null adapter means the first page never loaded.
		if (scrollState == SCROLL_STATE_IDLE && adapter != null
				&& lastVisibleIndex >= adapter.getCount() - 1) {
			if (!NetworkUtil.isNetConnected(this)) {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				mCommentLoad.setText(R.string.dataloading);
				// Offline: the spinner shows briefly, then after 100 ms the footer text is
				// restored and a toast reports the missing network.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						Toast.makeText(MyCommentActivity.this,
								R.string.network_disable, Toast.LENGTH_SHORT)
								.show();
					}
				}, 100);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				mCommentLoad.setText(R.string.dataloading);
				if (canLoadMore && !isLoading) {
					startCount = list.size();
					// A size of 1 becomes start 2; every other size is used unchanged.
					if (startCount == 1) {
						startCount = startCount + 1;
					}
					isLoading = true;
					load(startCount, endCount);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible item 15 with 6 visible gives index 20.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Only the handler touches the UI. This background thread never does.
	 */
	private void load(final int start, final int end) {
		new Thread(new Runnable() {
			public void run() {
				Message mess = new Message();
				Result<MycommentlistModel> r = new HttpHelper()
						.getMyCommentlist(start + "", end + "");
				if (r != null && r.getData() != null) {
					MycommentlistModel comment = r.getData();
					if (comment.getList() != null) {
						if (comment.getList().size() > 0) {
							mess.obj = comment.getList();
							mess.what = 0;
							handler.sendMessage(mess);
						} else {
							mess.what = 1;
							handler.sendMessage(mess);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	class HttpTask extends
			AsyncTask<String, Void, Result<MycommentlistModel>> {

		@Override
		protected Result<MycommentlistModel> doInBackground(String... params) {
			return new HttpHelper().getMyCommentlist(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result<MycommentlistModel> result) {
			// Success needs data present and result code 0; anything else goes to onError.
			if (result != null && result.getData() != null
					&& result.getCode() == 0) {
				if (dia != null) {
					dia.dismissAllowingStateLoss1();
				}
				MycommentlistModel comment = result.getData();
				onSucced(comment);
			} else {
				onError();
			}
		}

		@Override
		protected void onPreExecute() {
			dia.show(getSupportFragmentManager(), "mycomment_loading");
			super.onPreExecute();
		}
	}
}
