/*
 * Sends a favourite or unfavourite request off the UI thread. doInBackground builds the request
 * string from the magazine id, item id, type and flag, then passes it to HttpHelper.collect.
 * onPostExecute runs on the UI thread: it shows the server's message and updates the menu's
 * collected state if the menu still exists. A null result instead shows a failure text chosen by
 * the flag.
 */
package viva.reader.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import viva.jcwb.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.widget.CollectMenu;

public class CollectArticleTask extends
		AsyncTask<Void, Void, Result<Void>> {
	int mVmagId;
	String mArticleId;
	String mType;
	boolean mCollect;
	Context mContext;
	CollectMenu mCollectMenu;
	/**
	 * Held weakly, so a pending task does not keep the menu from being garbage-collected;
	 * onPostExecute skips the update once it is gone.
	 */
	private WeakReference<CollectMenu> mWeakRef;

	public CollectArticleTask(CollectMenu collectMenu,Context context,String articleId, String type,
			boolean collect) {
		// A vmagId of -1 fails the vmagId > 0 test in doInBackground, so the bare articleId is
		// sent with no magazine prefix.
		this(collectMenu,context, -1, articleId, type, collect);
	}
	/**
	 * 
	 *
	 * @param collectMenu
	 * @param context
	 * @param vmagId 	杂志id
	 * @param articleId	文章或专题id
	 * @param type	 	类型：文章、专题、杂志、或者领域
	 * @param collect   true:收藏，false:取消收藏
	 *
	 */
	public CollectArticleTask(CollectMenu collectMenu, Context context, int vmagId,String articleId, String type,
			boolean collect) {
		mContext = context;
		mVmagId = vmagId;
		mArticleId = articleId;
		mType = type;
		mCollect = collect;
		mWeakRef = new WeakReference<CollectMenu>(collectMenu);
	}

	@Override
	protected Result<Void> doInBackground(Void... params) {
		String mSign;
		//id  杂志id+":"+文章或专题id
		mSign= HttpHelper.buildCollectDetail(mVmagId > 0 ? (mVmagId + ":" + mArticleId) : mArticleId, mType, mCollect,"");
		return new HttpHelper().collect(mSign);
	}

	@Override
	protected void onPostExecute(Result<Void> result) {
		if(result!=null){
			String msg = result.getMsg();
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			if(mWeakRef != null){
				CollectMenu menu = mWeakRef.get();
				if(menu != null){
					menu.setCollected(mCollect, false);
				}
			}
		}else{
			// No result means the request did not complete, so the message depends on whether this
			// was a collect or a cancel.
			int resId = mCollect?R.string.fail_collect:R.string.fail_cancel_collect;
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		}
	}

}
