/*
 * Shows a bottom share sheet over the host activity and sends a ShareModel to WeChat, QQ Zone, QQ
 * friends, Sina or Tencent Weibo, email or the clipboard. A single static instance is built by
 * newInstance, added with show() onto a back stack, and removed by exitShareWindow's popBackStack.
 * onCreate reads the arguments and decides between the magazine, article and ad paths. Each click
 * first sends a pingback, then runs the chosen share. The model and the instance sit in static
 * fields so that the static handler and reportShare can reach them, and onDestroyView clears the
 * instance for the next newInstance call.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.activity.WBShareActivity;
import viva.reader.ad.AdShareActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.share.WxShare;
import viva.reader.widget.UtilPopups;
import viva.reader.wxapi.WXUtil;

public class ShareMenuFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener {

	private boolean isShareFromMag;		//标识是否是从杂志微信分享而来
	private boolean isFromSelfMedia;	//标识是否从自媒体进入分享
	/**
	 * Set true by the wx button and false by wx_friend; shareToWX passes the negation to WxShare,
	 * so wx gives false and wx_friend gives true.
	 */
	private boolean isClickedWx;
	
	/**
	 * SINA also serves as the handler message code (1) that triggers reportShare, while WEIXIN and
	 * QFRIEND are reused as share-type numbers in pingbacks.
	 */
	public static final int SINA = 1;
	public static final int QQZONE = 2;
	public static final int TENCENT = 3;
	public static final int WEIXIN = 4;
	public static final int QFRIEND = 5;//qq好友
	/**
	 * A null value (not an empty one) switches onCreate to the ad-share path.
	 */
	private String comeFrom = ""; // 该值不为空 说明是从文章或者图片进入的分享 为空的话 说明是广告分享
	private ViewGroup mLayout;
	/**
	 * Static so the static reportShare can read it; every onCreate overwrites it with the newest
	 * arguments.
	 */
	private static ShareModel mShareModel;
	/**
	 * Guards show() so the same fragment is not added twice; onDestroyView resets it.
	 */
	public boolean isShow = false;
	/**
	 * Single shared instance: while it is non-null, newInstance returns it and ignores the
	 * arguments passed in.
	 */
	private static ShareMenuFragment fragment = null;
	private String tagid;
	private String mArticleId;
	private ViewGroup mContentPanel;
	private View mEmptyPanel;
	/**
	 * Static handler that runs reportShare for message 1 (SINA); the copy_line click posts that
	 * message.
	 */
	public static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SINA: 
				reportShare();
				break;
			}
		}
		
	};
	
	/**
	 * Returns the existing instance unchanged if there is one, otherwise builds one whose
	 * arguments carry the model, origin, self-media flag, tag id and article id.
	 */
	public static ShareMenuFragment newInstance(ShareModel shareModel, String comeFrom,boolean fromSelfMedia,String tag,String article) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", shareModel);
			bundle.putString("comeFrom", comeFrom);
			bundle.putBoolean("fromSelfMedia", fromSelfMedia);
			bundle.putString("tagid", tag);
			bundle.putString("mArticleId", article);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	/**
	 * Leaves fromSelfMedia, tagid and mArticleId out, so onCreate reads false, and "" for both
	 * ids.
	 */
	public static ShareMenuFragment newInstance(ShareModel shareModel, String comeFrom) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", shareModel);
			bundle.putString("comeFrom", comeFrom);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animation resources turn off the host activity's transition.
		getActivity().overridePendingTransition(0, 0);
		VivaApplication.fragmentManager = getFragmentManager();
		Bundle bundle = getArguments();
		if(bundle!=null) {
			mShareModel = (ShareModel) bundle.getSerializable("shareModel");
			comeFrom = bundle.getString("comeFrom");
			isFromSelfMedia = bundle.getBoolean("fromSelfMedia", false);
			// The two-argument getString with a default only exists from API 12 on, so older
			// devices test containsKey and fall back to "".
			if(Build.VERSION.SDK_INT>12){
				tagid = bundle.getString("tagid", "");
				mArticleId = bundle.getString("mArticleId", "");
			}else{
				if(bundle.containsKey("tagid")){
					tagid = bundle.getString("tagid");
				}else{
					tagid = "";
				}
	            if(bundle.containsKey("mArticleId")){
	            	mArticleId = bundle.getString("mArticleId"); 			
				}else{
					mArticleId = "";
				}
			}
			
			// A non-null origin marks a normal share and clears the global ad flag; a null origin
			// sets it, which lets destoryAdShare close AdShareActivity.
			if (comeFrom != null) {
				VivaApplication.config.isAdShare = false;
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pageID = "01122";
				} else if (comeFrom.equals(PictureActivity.TAG)) {
				}else if (comeFrom.equals(VPlayerActivity.TAG)) {
					// Only the VPlayerActivity origin sets isShareFromMag, which sends clicks to
					// reportPingBack instead of reportPingbackArticle.
					pageID = "01131";
					isShareFromMag = true;
				} else if (comeFrom.equals(VPlayerGalleryActivity.TAG)) {
				} else if (comeFrom.equals("BrandFragment")) {
				} else if (comeFrom.equals(ReflashListActivity.TAG)) {
				}
			}else{
				VivaApplication.config.isAdShare = true;
			}
		}
	}
	
	/**
	 * 广告分享中调用destoryAdShare( ) destoryAdShare( )调用AdShareActivity finish方法 起到弹出分享Activity的作用
	 */
	public void destoryAdShare() {
		// Runs only while the global ad flag is set and AdShareActivity has a live instance.
		if (VivaApplication.config.isAdShare) {
			if (AdShareActivity.instance != null) {
				AdShareActivity.instance.finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_share_menu_new, container, false);
		mLayout.findViewById(R.id.wx).setOnClickListener(this);
		mLayout.findViewById(R.id.qq_zone).setOnClickListener(this);
		mLayout.findViewById(R.id.wx_friend).setOnClickListener(this);
		mLayout.findViewById(R.id.sina_weibo).setOnClickListener(this);
		mLayout.findViewById(R.id.tencent_weibo).setOnClickListener(this);
		mLayout.findViewById(R.id.email).setOnClickListener(this);
		mLayout.findViewById(R.id.copy_line).setOnClickListener(this);
		mLayout.findViewById(R.id.qq_friend).setOnClickListener(this);
		mContentPanel = (ViewGroup) mLayout.findViewById(R.id.content_panel);
		
		// The content panel slides in from the bottom; onAnimationEnd then fades in the empty
		// backdrop.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
		anim.setAnimationListener(this);
		mContentPanel.startAnimation(anim);
		mLayout.findViewById(R.id.share_text_cancle).setOnClickListener(this);
		
		mEmptyPanel = mLayout.findViewById(R.id.empty_panel);
		mEmptyPanel.setOnClickListener(this);
		
		return mLayout;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The visibility check makes the fade run once, even if the animation ends again.
		if( mEmptyPanel!=null && mEmptyPanel.getVisibility()!=View.VISIBLE ){
			mEmptyPanel.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bg_fade_in_share);
			mEmptyPanel.startAnimation(anim);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onClick(View v) {
		// Each share button sends its own share-type number as e23: 4 wx, 3 wx_friend, 0 Sina, 1
		// QQ Zone, 2 Tencent, 5 QQ friend, 6 copy, 7 email.
		switch (v.getId()) {
		case R.id.wx:
			isClickedWx = true;
			if(isShareFromMag){
				reportPingBack(WEIXIN);
			}else{
				reportPingbackArticle(WEIXIN);
			}
			shareToWX();
			break;
		case R.id.sina_weibo:
			if(isShareFromMag){
				reportPingBack(0);
			}else{
				reportPingbackArticle(0);
			}
			shareToSinaWB();
			break;
		case R.id.qq_zone:
			if(isShareFromMag){
				reportPingBack(1);
			}else{
				reportPingbackArticle(1);
			}
			// The QQ-based shares publish the model in global config with a QQ share type (2 zone,
			// 3 Tencent, 5 friend) before sharing.
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(2);
			shareToQQZone();
			exitShareWindow();
			break;
		case R.id.tencent_weibo:
			if(isShareFromMag){
				reportPingBack(2);
			}else{
				reportPingbackArticle(2);
			}
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(3);
			shareToTencentWB();
			exitShareWindow();
			break;
		case R.id.wx_friend:
			isClickedWx = false;
			if(isShareFromMag){
				reportPingBack(3);
			}else{
				reportPingbackArticle(3);
			}
			shareToWX();
			break;
		case R.id.email:
			if(isShareFromMag){
				reportPingBack(7);
			}else{
				reportPingbackArticle(7);
			}
			shareToEmail();
			// Email reports the share right away, because startActivity gives no result to wait
			// for.
			reportShare();
			exitShareWindow();
			destoryAdShare();
			break;
		case R.id.qq_friend:
			if(isShareFromMag){
				reportPingBack(QFRIEND);
			}else{
				reportPingbackArticle(QFRIEND);
			}
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(5);
			shareToQQFriend();
			exitShareWindow();
			break;
		case R.id.copy_line:
			if(isShareFromMag){
				reportPingBack(6);
			}else{
				reportPingbackArticle(6);
			}
			// The content ClipboardManager with ClipData exists from Honeycomb on; older releases
			// fall back to the text ClipboardManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText("simple text", mShareModel.link);
				cmb.setPrimaryClip(data);
			} else {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(mShareModel.link);
			}
			UtilPopups.instance().showTextToast(getActivity(), R.string.copy_line);
			exitShareWindow();
			// Sends the share report through the static handler rather than calling reportShare
			// here.
			mHandler.sendEmptyMessage(1);
			destoryAdShare();
			break;
		case R.id.share_text_cancle:
			exitShareWindow();
			destoryAdShare();
			break;
		case R.id.empty_panel:
			exitShareWindow();
			// Tapping the backdrop also clears the magazine flag on this reused instance.
			isShareFromMag = false;
			destoryAdShare();
			break;
		default:
			mShareModel.toString();
			break;
		}
	}
	
	/**
	 * Magazine pingback: self-media shares send event 00021014 with the tag and article ids, and
	 * other shares send 00021005 with the model id. Both also carry the share type.
	 */
	private void reportPingBack(int shareType) {
		PingBackBean bean;
		if(isFromSelfMedia){
			bean = new PingBackBean("00021014", "", "", "");
			PingBackExtra jbe = new PingBackExtra();
			jbe.setMap("e42", tagid);
			jbe.setMap("e43", mArticleId);
			jbe.setMap("e23", ""+shareType);
			bean.setJsonBeanExtra(jbe);
			PingBackUtil.JsonToString(bean,getActivity());
		}else{
			bean = new PingBackBean("00021005", "", "", "");
			PingBackExtra jbe = new PingBackExtra();
			jbe.setMap("e42", "");
			jbe.setMap("e43", mShareModel.getId());
			jbe.setMap("e23", ""+shareType);
			bean.setJsonBeanExtra(jbe);
			PingBackUtil.JsonToString(bean,getActivity());
		}
		
	}
	
	/**
	 * Same self-media event as reportPingBack; the other branch sends 00021013 with page ids, the
	 * model id and title, and the share type.
	 */
	private void reportPingbackArticle(int shareType) {
		PingBackBean bean;
		if(isFromSelfMedia){
			bean = new PingBackBean("00021014", "", "", "");
			PingBackExtra jbe = new PingBackExtra();
			jbe.setMap("e42", tagid);
			jbe.setMap("e43", mArticleId);
			jbe.setMap("e23", ""+shareType);
			bean.setJsonBeanExtra(jbe);
			PingBackUtil.JsonToString(bean,getActivity());
		}else{
			bean = new PingBackBean("00021013", "01121", "01122", "");
			PingBackExtra jbe = new PingBackExtra();
			jbe.setMap("e52", mShareModel.getId());
			jbe.setMap("e53", mShareModel.title);
			jbe.setMap("e23", ""+shareType);
			bean.setJsonBeanExtra(jbe);
			PingBackUtil.JsonToString(bean,getActivity());
		}
		
	}

	/**
	 * Sends the server report only when the model exists and both its id and type are non-empty.
	 */
	private static void reportShare() {
		if (mShareModel != null) {
			String id = mShareModel.getId();
			String type = mShareModel.getType();
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
				HttpHelper httpHelper = new HttpHelper();
				httpHelper.reportShare(id, type);
			}
		}
	}
	
	private void shareToQQZone() {
		// When the network check returns false the share is dropped, and the ad host activity is
		// closed as well.
		if( !NetworkUtil.showToastIfNetDisable( getActivity() ) ) {
			destoryAdShare();
			return;
		}
		shareQqZoneOrLoginQQ(getActivity());
	}
	private void shareToQQFriend() {
		if( !NetworkUtil.showToastIfNetDisable( getActivity() ) ) {
			destoryAdShare();
			return;
		}
		shareQqFriendOrLoginQQ(getActivity());
	}
	
	private void shareToWX() {
		if( !NetworkUtil.showToastIfNetDisable( getActivity() ) ) return;
		shareWXOrLoginWX(getActivity(), mShareModel);
	}
	
	private void shareToSinaWB() {
		if( !NetworkUtil.showToastIfNetDisable( getActivity() ) ) return;
		shareOrLoginSina();
	}

	/**
	 * 分享到腾讯微博
	 */
	private void shareToTencentWB() {
		if( !NetworkUtil.showToastIfNetDisable( getActivity() ) ) {
			destoryAdShare();
			return;
		}
		shareOrLoginQQ(getActivity());
	}
	
	private void shareToEmail() {
		if( !NetworkUtil.showToastIfNetDisable( getActivity() ) ) return;
		// A mailto: SENDTO intent with the title as subject and content plus a newline plus the
		// link as body, e.g. "text\nurl".
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/plain");
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareModel.title);
		emailIntent.putExtra(Intent.EXTRA_TEXT, mShareModel.content + "\n" + mShareModel.link);
		// Without an email app, startActivity throws ActivityNotFoundException, which is shown as
		// a long toast.
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			String failText = getActivity().getResources().getString(R.string.fail_no_email_client);
			Toast.makeText(getActivity(), failText, Toast.LENGTH_LONG).show();
		}
	}
	
	private void exitShareWindow() {
		// Skipped once the fragment is detached, when no activity or manager is left.
		if(getActivity()==null || getFragmentManager()==null){
			return;
		}
		getFragmentManager().popBackStack();
	}

	public void show(FragmentManager fm) {
		if (!isShow) {
			isShow = true;
			// Added on top of the activity's content view and placed on the back stack, so
			// popBackStack in exitShareWindow removes it; commitAllowingStateLoss lets it commit
			// even after state was saved.
			fm.beginTransaction().add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the instance lets the next newInstance build a new fragment with new arguments.
		VivaApplication.config.isAdShare = false;
		isShow = false;
		fragment = null;
	}

	/**
	 * 作用 ： 分享到腾讯微博
	 */
	private void shareOrLoginQQ(Context context) {
		
			TencentShare tencent = new TencentShare(mShareModel, getActivity());		
			tencent.share();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * 作用：分享到微信朋友或朋友圈，未安装微信时打开微信下载页
	 */
	private void shareWXOrLoginWX(Context context, ShareModel mShareModel) {
		// Uses the WeChat API taken from BaseFragmentActivity.my, not the context passed in.
		IWXAPI api = WXUtil.getWechatAPI(BaseFragmentActivity.my);
		boolean isWXAppInstalled = api.isWXAppInstalled();
		boolean isWXAppSupportAPI = api.isWXAppSupportAPI();
		// The download page opens only when WeChat is neither installed nor API-capable; the sheet
		// stays open in that case.
		if (!isWXAppInstalled && !isWXAppSupportAPI) {
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the page is started from the application context, not
			// from an activity.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setData(Uri.parse("http://weixin.qq.com/m"));
			VivaApplication.getAppContext().startActivity(localIntent);
		} else {
			shareToWX(VivaApplication.getAppContext(), mShareModel);
			exitShareWindow();
		}
	}
	/**
	 * 
	 * 作用：分享到微信朋友或朋友圈
	 */
	public void shareToWX( Context context , ShareModel shareModel ) {
		// Passes !isClickedWx: the wx button gives false and wx_friend gives true.
		WxShare wx = new WxShare(context, !isClickedWx, shareModel);
		wx.share();
	}

	/**
	 * 作用：分享到qq空间
	 */
	private void shareQqZoneOrLoginQQ(Context context) {
		
            QqZoneShare qqzone = new QqZoneShare(context, mShareModel);
			qqzone.share();
	}
	private void shareQqFriendOrLoginQQ(Context context) {
		
		QqFriendShare qfriend = new QqFriendShare(context, mShareModel);
		qfriend.share();
     }

	private void shareOrLoginSina() {
		// Sina sharing is handed to WBShareActivity with the model, and the sheet closes right
		// after.
		WBShareActivity.invoke(getActivity(), mShareModel);
		exitShareWindow();
	}

}
