/*
 * Hosts a server-provided lucky-wheel web page in a WebView and connects its custom link requests
 * to the app's login and award-claim flows. onCreate fetches the page address on a background
 * thread and hands the result to mHandlerTwo, which builds the full URL with screen and user
 * parameters or shows a failure dialog. Links clicked in the page come back through
 * MyWebViewClient to isLogin, which parses uid, awardid and awardtype, then sends the user to
 * login or claims the award and posts the award type to mHandler. mHandler then reloads the page
 * or calls its clientInit() script. A 30-second watchdog and the error callback both fall back to
 * a bundled asset page.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.me.MyLuckyGuyModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.Log;

public class LuckyguyActicity extends BaseFragmentActivity implements View.OnClickListener{
    private ViewGroup mProgressBarContainer;
    private WebView mLuckWeb;
    private TextView order_day;
    private ImageView order;
    private WebSettings setting;
    private int width;
    private int densityDpi;
    private Timer timer;
    /**
     * Filled by isLogin from the page's login link and read again by onActivityResult, so a claim
     * can continue once the user returns from logging in.
     */
    private String uid = "";
    private String awardid = "";
    private String awardtype = "";
    /**
     * Set in onActivityResult for request code 88 and cleared by mHandler, so after a login the
     * page is fully reloaded once instead of only re-running its init script.
     */
    private boolean isResult = false;
    /**
     * Becomes true after the first onPageFinished; onKeyUp uses it to decide between the confirm
     * dialog and finishing at once.
     */
    private boolean isSuccess = false;
    private UserInfoModel userInfoModel;
    /**
     * Last progress value reported by MyWebViewChrome; the load watchdog checks it to tell whether
     * the page finished within 30 seconds.
     */
    private int progress = 0;
    /**
     * Base page address from the server model; mHandler rebuilds the full URL from it, so it must
     * be set by mHandlerTwo before a reload runs.
     */
    private String url;
    private Dialog mBack ;
    /** 返回弹框边框颜色 */
    private final String mBackBGColor = "#444444";
    /** 返回弹框标题颜色 */
    private final String mBackTitleColor = "#999999";
    /** 返回弹框内容颜色 */
    private final String mBackContentColor = "#f3f3f3";
    /** 返回弹框按钮边框颜色 */
    private final String mBtnBgColor = "#4e4e4e";
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InlinedApi" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_luckyguy);
        mLuckWeb = (WebView)findViewById(R.id.lucky_webview);
        //防止长按选择文字
  		mLuckWeb.setLongClickable(false);
		// Consuming ACTION_MOVE keeps drags from scrolling the page, while taps and other events
		// still reach the WebView because they return false.
		mLuckWeb.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;
				}
				return false;
			}

		});
        
        mProgressBarContainer = ((ViewGroup)findViewById(R.id.lucky_progress_container));
        // Screen width and density are appended to the page URL so the server can size the wheel
        // for this device.
        width =VivaApplication.config.getWidth();
        densityDpi = VivaApplication.config.getDensityDpi();
        order_day = (TextView) findViewById(R.id.lucky_day_imageview);
        order_day.setOnClickListener(this);
        order = (ImageView) findViewById(R.id.lucky_order_imageView);
        order.setOnClickListener(this);
        ImageView title_day = (ImageView) findViewById(R.id.lucky_day_back);
        title_day.setOnClickListener(this);
        findViewById(R.id.lucky_day_top).setOnClickListener(this);
        order_day.setText("返回");
        order_day.setTextColor(Color.WHITE);
        Button title = (Button) findViewById(R.id.lucky_back_textView);
        title.setOnClickListener(this);
        title.setText("幸运转盘");
        setting = mLuckWeb.getSettings();
        setting.setJavaScriptEnabled(true); //（可执行JavaScript脚本）
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH); //优先级
        setting.setUseWideViewPort(true); //设定此webview是否使用web站点中的<meta name="viewport">标签中的参数。 
        setting.setBlockNetworkImage(false); //不阻塞网络图片
        setting.setAppCacheEnabled(false); // 是否缓存
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        // The chrome client only records load progress; the view client handles every link click,
        // page start, finish and error.
        mLuckWeb.setWebChromeClient(new MyWebViewChrome());
        mLuckWeb.setWebViewClient(new MyWebViewClient());
        // When offline no request is made here, so the page stays unloaded.
        if (NetworkUtil.isNetConnected(LuckyguyActicity.this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; a null result or null data both count as a network
                    // failure and switch to the local asset page through message 3234.
                    Result<MyLuckyGuyModel> r = new HttpHelper().luckyGuy();
                    if(r != null && r.getData() != null) {
                        MyLuckyGuyModel lucky = r.getData();
                        Message mess = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("luck", lucky);
                        mess.setData(bundle);
                        // Handlers built as field initializers use the main looper, so the UI work
                        // in handleMessage runs on the main thread.
                        mHandlerTwo.sendMessage(mess);
                    } else {
                        mHandler.sendEmptyMessage(3234); //网络不好时,加载本地文件
                    }
                }
            }).start();
        }
        mBack = null;
    }
    @Override
    protected void onResume() {
        // Reloaded on every resume so a login done in another screen is seen here; both handlers
        // and isLogin read this model for the token and user type.
        userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        super.onResume();
    }
    /**
     * Turns the server's wheel model into either a page load or a failure dialog; a null model
     * instead shows the brand header and the static image in place of the WebView.
     */
    private Handler mHandlerTwo = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyLuckyGuyModel myLucky = (MyLuckyGuyModel) msg.getData().getSerializable("luck");
            if(myLucky == null) {
                if(findViewById(R.id.lucky_brand_top).getVisibility() == View.GONE) {
                    findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
                }
                if(findViewById(R.id.lucky_day_top).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
                }
                if(mProgressBarContainer.getVisibility() == View.VISIBLE) {
                    mProgressBarContainer.setVisibility(View.GONE);
                }
                if(mLuckWeb.getVisibility() == View.VISIBLE) {
                    mLuckWeb.setVisibility(View.GONE);
                }
                if(findViewById(R.id.lucky_imageview).getVisibility() == View.GONE) {
                    findViewById(R.id.lucky_imageview).setVisibility(View.VISIBLE);
                }
            } else {
                int code = myLucky.getCode();
                url = myLucky.getLuckyUrl();
                // Code 0 means the wheel is available; any other code shows a dialog that can only
                // be left by finishing the activity.
                switch (code) {
                    case 0:
                        StringBuilder sBuilder = new StringBuilder();
                        sBuilder.append(url).append("?")
                                        .append(new HttpHelper().buildPublicParams())
                                        .append("&width=").append(width)
                                        .append("&densityDpi=").append(densityDpi)
                                        .append("&token=").append(userInfoModel.getLoginToken())
                                        .append("&type=").append(userInfoModel.getUser_type());
                        mLuckWeb.loadUrl(sBuilder.toString());
                        break;
                    
                    default:
                        mProgressBarContainer.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(LuckyguyActicity.this);
                        builder.setTitle("温馨提示");
                        builder.setMessage(R.string.lucky_fail);
                        // Not cancelable, so the key listener and the button below are the only
                        // ways out, and both finish the activity.
                        builder.setCancelable(false);
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() { //监听手机的物理按键
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    LuckyguyActicity.this.finish();
                                    return true;
                                }
                                return false;
                            }
                        });
                        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { 
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                LuckyguyActicity.this.finish();
                            }
                        });
                        // Showing a dialog for an activity that is already finishing would fail,
                        // so the dialog is skipped in that case.
                        if (!LuckyguyActicity.this.isFinishing()) {
                            builder.show();
                        }
                        break;
                }
            }
        }
    };
    /**
     * Message codes 0, 1 and 2 are award types posted after a claim succeeds; 3234 means load
     * failure or timeout and switches to the bundled page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // User types 1, -1 and 0 are treated as not logged in, so nothing happens for
                    // them.
                    if(userInfoModel.getUser_type() != 1
                            && userInfoModel.getUser_type() != -1 
                            && userInfoModel.getUser_type() != 0
                            && mLuckWeb != null) {
                        // Right after a login the page is reloaded with the new token; otherwise
                        // the page's clientInit() script is run to refresh it in place.
                        if(isResult) {
                            isResult = false;
                            mProgressBarContainer.setVisibility(View.VISIBLE);
                            mLuckWeb.loadUrl(url+"?"+new HttpHelper().buildPublicParams()+"&width="+ width + "&densityDpi=" + densityDpi + "&token=" + userInfoModel.getLoginToken() + "&type=" +userInfoModel.getUser_type());
                        } else {
                            mLuckWeb.loadUrl("javascript:clientInit()");
                        }
                        Toast.makeText(LuckyguyActicity.this, R.string.lucky_money, Toast.LENGTH_SHORT).show(); 
                    }
                  break;
                case 1:
                    if(userInfoModel.getUser_type() != 1 
                            && userInfoModel.getUser_type() != -1 
                            && userInfoModel.getUser_type() != 0
                            && mLuckWeb != null) {
                        if(isResult) {
                            isResult = false;
                            mProgressBarContainer.setVisibility(View.VISIBLE);
                            mLuckWeb.loadUrl(url+"?"+new HttpHelper().buildPublicParams()+"&width="+ width + "&densityDpi=" + densityDpi + "&token=" + userInfoModel.getLoginToken() + "&type=" +userInfoModel.getUser_type());
                        } else {
                            mLuckWeb.loadUrl("javascript:clientInit()");
                        }
                        // Type 1 shows a different toast from type 0; type 2 shows none because it
                        // opens AwardidInfoAcitivty instead.
                        Toast.makeText(LuckyguyActicity.this, R.string.lucky_guy_text, Toast.LENGTH_SHORT).show();  
                    }
                  break;
                case 2:
                    if(userInfoModel.getUser_type() != 1 
                            && userInfoModel.getUser_type() != -1 
                            && userInfoModel.getUser_type() != 0
                            && mLuckWeb != null) {
                        if(isResult) {
                            isResult = false;
                            mProgressBarContainer.setVisibility(View.VISIBLE);
                            mLuckWeb.loadUrl(url+"?"+new HttpHelper().buildPublicParams()+"&width="+ width + "&densityDpi=" + densityDpi + "&token=" + userInfoModel.getLoginToken() + "&type=" +userInfoModel.getUser_type());
                        } else {
                            mLuckWeb.loadUrl("javascript:clientInit()");
                        }
                        }
                        
                    
                    break;
                case 3234:
                    if(mLuckWeb != null) {
                        // Stopping first keeps a slow remote load from replacing the fallback
                        // page.
                        mLuckWeb.stopLoading();
                        mLuckWeb.loadUrl("file:///android_asset/web_file.html");
                    }
                    findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.GONE);
                    break;
            
                default:
                    break;
            }
        }
    };
  //请求之前判断是否登录，没有登录就登录
    private void isLogin(String url) {
        // Only the page's login link is handled; any other URL passed in is ignored.
        if(url.contains("viva:lottery:login?")) {
            // For example viva:lottery:login?uid=5&awardid=7&awardtype=2 splits into
            // "viva:lottery:login?uid=5", "awardid=7" and "awardtype=2", giving uid 5, awardid 7
            // and awardtype 2. A piece with no "=" makes index 1 out of range.
            String[] str = url.split("&");
            for (int i = 0; i < str.length; i++) {
                if(str[i].contains("uid")) {
                    String[] uidS = str[i].split("=");
                    uid = uidS[1];
                }
                if(str[i].contains("awardid")) {
                    String[] awardidS = str[i].split("=");
                    awardid = awardidS[1];
                }
                if(str[i].contains("awardtype")) {
                    String[] awardtypeS = str[i].split("=");
                    awardtype = awardtypeS[1];
                }
            }
            //用户没有登录
            if(userInfoModel.getUser_type() == 1 
                    || userInfoModel.getUser_type() == -1 
                    || userInfoModel.getUser_type() == 0) {
                // These flags are read by other screens after the login activity returns; the
                // claim itself continues in onActivityResult.
                MeFragmentNew.isGetUserInfo = true;
                VivaApplication.config.count = 1;
                UserLoginActivityNew.invoke(this);
            } else {
                if(!TextUtils.isEmpty(awardtype)) {
                    // Type 2 opens AwardidInfoAcitivty with the parsed values and refreshes the
                    // page at once; other types are claimed straight away through the network.
                    if(Integer.parseInt(awardtype) == 2) {
                        Intent it = new Intent(LuckyguyActicity.this,AwardidInfoAcitivty.class);
                        it.putExtra("uidS", uid);
                        it.putExtra("awardidS", awardid);
                        it.putExtra("awardtypeS", awardtype);
                        startActivity(it);
                        // parseInt throws NumberFormatException if awardtype is not numeric.
                        mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The call runs off the main thread, so the failure toast is
                                // posted back with runOnUiThread. A non-null result with a
                                // non-zero code shows nothing.
                                Result<Void> r = new HttpHelper().getAwardid(uid, awardid, awardtype, "", "", "", "1", userInfoModel.getLoginToken(),userInfoModel.getUser_type()+"");
                                if(r == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LuckyguyActicity.this, "领取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if(r.getCode() == 0)
                                    mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                            }
                        }).start();
                    }
                }
            }
        }
    }
    /**
     * Routes custom links from the page into the app and runs the 30-second load watchdog.
     */
    class MyWebViewClient extends WebViewClient {
        /**
         * Per-client flag, so the watchdog is armed only at the first page start of this client
         * and not for later reloads.
         */
        boolean canStartTimer = true;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("LuckyguyActivity", "shouldOverrideUrlLoading"+url);
            // The count link only sends a pingback event; the login link goes to isLogin only when
            // the network is up.
            if(url.contains("viva:lottery:count")) {
                PingBackBean pb = new PingBackBean("011610001","","01161","");
                PingBackUtil.JsonToString(pb, LuckyguyActicity.this);
            } else if(!NetworkUtil.isNetConnected(LuckyguyActicity.this)) {
                Toast.makeText(LuckyguyActicity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
            } else {
                isLogin(url);
            }
            // Returning true for every URL stops the WebView from navigating on its own, so links
            // in the page never load as new pages here.
            return true;
        }
        @Override
        @SuppressLint({ "SetJavaScriptEnabled","InlinedApi", "NewApi"})
        public void onLoadResource(WebView view, String url) { //收到资源的url
            super.onLoadResource(view, url);
            view.getSettings().setBlockNetworkImage(false);
        }
  //开始加载一个页面
        //webView要加载的url地址
        //favicon当前的站点图标
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(canStartTimer) {
                timer = new Timer();
                canStartTimer = false;
                // The task checks whether progress reached 100 when it first runs and cancels the
                // timer either way; only an unfinished load posts 3234.
                TimerTask time = new TimerTask() {
                    @Override
                    public void run() {
                        if(progress < 100) {
                            if(timer != null) {
                                mHandler.sendEmptyMessage(3234); //30秒网页没加载完
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                        } else {
                            if(timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                        }
                    }
                };
                if(timer != null && time != null) {
                    // The first run is 30000 ms after scheduling; the 1 ms period only matters
                    // until the task cancels the timer on that run.
                    timer.schedule(time, 30000, 1);
                }
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Once the page finishes, the progress overlay is hidden, isSuccess enables the back
            // confirmation, and the page's gotoLogin() script is called.
            if(mLuckWeb != null) {
                super.onPageFinished(view, url);
                mProgressBarContainer.setVisibility(View.GONE);
                isSuccess = true;
                view.getSettings().setBlockNetworkImage(false);
                mLuckWeb.loadUrl("javascript:gotoLogin()");
                // Cancelling here keeps the watchdog from replacing a page that loaded in time.
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }}
        }
        @Override //加载页面的服务器出现错误时
        //failingUrl出错时的url
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Same fallback as message 3234: the brand header replaces the back bar and the
            // bundled page is shown.
            findViewById(R.id.lucky_brand_top).setVisibility(View.VISIBLE);
            findViewById(R.id.lucky_day_top).setVisibility(View.GONE);
            mProgressBarContainer.setVisibility(View.GONE);
            mLuckWeb.loadUrl("file:///android_asset/web_file.html");
            // The timer is cleared because the fallback page is already showing, so the watchdog
            // has nothing left to do.
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }
    class MyWebViewChrome extends WebChromeClient {
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) { //如果Javascript接口onBeforeUnload返回true时，会调用它，message是这个接口返回的消息字符串
            return super.onJsBeforeUnload(view, url, message, result);
        }
        @Override
        //当前页面的加载进度
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Stored in a field read by the watchdog TimerTask on the timer thread.
            progress  = newProgress;
        }
        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }
        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the load and cancelling the timer keep late callbacks and a 3234 message from
        // reaching a destroyed activity.
        if(mLuckWeb != null) {
            mLuckWeb.stopLoading();
        }
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 88 is handled as the return from login: the user is re-read, isResult is
        // set so the next award message reloads the page, and any pending claim from isLogin is
        // resumed if the user is now logged in.
        if(requestCode == 88) {
            userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
            isResult = true;
            if(!TextUtils.isEmpty(awardtype)) {
                if(Integer.parseInt(awardtype) == 2) {
                    if(userInfoModel.getUser_type() != 1 
                            && userInfoModel.getUser_type() != -1 
                            && userInfoModel.getUser_type() != 0) {
                        Intent it = new Intent(LuckyguyActicity.this,AwardidInfoAcitivty.class);
                        it.putExtra("uidS", uid);
                        it.putExtra("awardidS", awardid);
                        it.putExtra("awardtypeS", awardtype);
                        startActivity(it);
                        mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                    }
                } else {
                    if(userInfoModel.getUser_type() != 1 
                            && userInfoModel.getUser_type() != -1 
                            && userInfoModel.getUser_type() != 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Result<Void> r = new HttpHelper().getAwardid(uid, awardid, awardtype, "", "", "", "1", userInfoModel.getLoginToken(),userInfoModel.getUser_type()+"");
                                if(r == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LuckyguyActicity.this, "领取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if(r.getCode() == 0)
                                    mHandler.sendEmptyMessage(Integer.parseInt(awardtype));
                            }
                        }).start();
                    }
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The three back controls of the day bar ask for confirmation through dialogBack; the
        // title button and order image close at once.
        switch (v.getId()) {
            case R.id.lucky_day_back:
            case R.id.lucky_day_imageview:
            case R.id.lucky_day_top:
                dialogBack();
                break;
            case R.id.lucky_back_textView:
                finish();
                break;
            case R.id.lucky_order_imageView:
                finish();
                break;

            default:
                break;
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The confirm dialog is used only when the wheel page loaded and the fallback image is
            // hidden; otherwise back finishes the activity directly.
            if(findViewById(R.id.lucky_imageview).getVisibility() != View.VISIBLE && isSuccess) {
                dialogBack();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
      * 点击返回键，调用dialog
     */
    private void dialogBack() {
        // A new dialog is built on each call and stored in mBack so the button handlers can
        // dismiss it and clear the field.
        mBack = new Dialog(this,R.style.person_info_dialog);
        mBack.setContentView(R.layout.dialog_luckyactivity_back);
        if (VivaApplication.config.isNightMode()) {//根据夜间模式设置Dialog的样式
            mBack.findViewById(R.id.luckyactivity_back).setBackgroundColor(Color.parseColor(mBackBGColor));
            TextView tvTitle = (TextView)mBack.findViewById(R.id.luckyactivity_back_title);
            tvTitle.setTextColor(Color.parseColor(mBackTitleColor));
            TextView tvContent1 = (TextView)mBack.findViewById(R.id.luckyactivity_prompt_one);
            tvContent1.setTextColor(Color.parseColor(mBackContentColor));
        }
        // The dialog is stretched to the screen width from the app config and placed at the
        // bottom.
        WindowManager.LayoutParams para = mBack.getWindow().getAttributes();
        para.width = VivaApplication.config.getWidth();
        mBack.getWindow().setAttributes(para);
        mBack.findViewById(R.id.luckyactivity_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBack != null) {
                    mBack.dismiss();
                    mBack = null;
                }
            }
        });
        // Continuing dismisses the dialog before finishing so it is not left attached to the
        // closing activity.
        mBack.findViewById(R.id.luckyactivity_continue).setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                if (mBack != null) {
                    mBack.dismiss();
                    mBack = null;
                }
                LuckyguyActicity.this.finish();
                order_day.setEnabled(true);
            }
        });
        mBack.getWindow().setGravity(Gravity.BOTTOM);
        // Touches outside do not close the dialog, so one of its two buttons must be used.
        mBack.setCanceledOnTouchOutside(false);
        mBack.show();
    }
    @Override
    public void finish(){
        super.finish();
        // Turns off the exit animation, matching the zero transition set in onCreate.
        overridePendingTransition(0, 0);
    }
}
