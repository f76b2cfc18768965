/*
 * Builds the about screen inside the host activity. onCreateView turns the activity's header
 * button into a titled back control, inflates the layout, shows the app version and sends four
 * entries to onClick. Two entries open a URL in WebActivity. The other two copy an account
 * identifier to the clipboard through copy, whose dialog can then launch the matching installed
 * app through openApp. onResume hides TabHome and onDestroyView shows it again, so the hiding
 * lasts only while this fragment's view exists.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.activity.WebActivity;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
	private TextView app_version;
	/**
	 * Package names passed on to openApp, which looks each one up with PackageManager and shows a
	 * toast when it is not installed.
	 */
	private final static String WeiXinPackageName = "com.tencent.mm";
	private static final String QQPackageName = "com.tencent.mobileqq";
	
	/**
	 * Text that copy places on the clipboard; onClick pairs WEIXIN with WeiXinPackageName and QQ
	 * with QQPackageName.
	 */
	private static final String WEIXIN="ZineMagazine";
	private static final String QQ="10000000";
	
	private Button back_image;
	public static AboutFragment newInstance() {
        return new AboutFragment();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The header and title button are in the host activity's view tree, not in this layout, so
		// they must already exist there; otherwise findViewById returns null and the calls below
		// throw.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setText(R.string.me_about);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setVisibility(View.VISIBLE);
		View layout=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_about, null);
		app_version=(TextView) layout.findViewById(R.id.app_version);
		app_version.setText("版本号：" +  VivaApplication.getInstance().getAppVerison());
		layout.findViewById(R.id.app_weibo).setOnClickListener(this);
		layout.findViewById(R.id.app_web).setOnClickListener(this);
        layout.findViewById(R.id.app_weixin).setOnClickListener(this);
        layout.findViewById(R.id.app_qq).setOnClickListener(this);
        // When AppConfig.isJCWB() is true, three sections are hidden and the title and description
        // switch to alternate strings; otherwise the layout's defaults stay.
        if(AppConfig.isJCWB())
        {
        	layout.findViewById(R.id.app_table).setVisibility(View.GONE);
        	layout.findViewById(R.id.app_copyright).setVisibility(View.GONE);
        	layout.findViewById(R.id.app_recordinformation).setVisibility(View.GONE);
        	((TextView) layout.findViewById(R.id.app_title)).setText(R.string.lifetime_me_about_app);
        	((TextView) layout.findViewById(R.id.app_desc)).setText(R.string.lifetime_me_about_desc);
        }
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TabHome.hide();
	}
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
    @Override
    public void onClick(View v) {
        // Each case first sends its own PingBackBean event id (011140002 to 011140005, all under
        // 01114) and then acts; a view id not listed here does nothing.
        switch (v.getId()) {
        // 新浪微博
        case R.id.app_weibo:
            PingBackBean pbb=new PingBackBean("011140002", "", "01114", "");
            PingBackUtil.JsonToString(pbb, getActivity());
            String url = "http://weibo.com/1000000000";
            WebActivity.invoke(getActivity(), url, "Zine官方微博");
            break;
        case R.id.app_web:
            PingBackBean pbb_a=new PingBackBean("011140003", "", "01114", "");
            PingBackUtil.JsonToString(pbb_a, getActivity());
            url = "http://www.magazine.example";
            WebActivity.invoke(getActivity(), url, "Zine官方网站");
            break;
        case R.id.app_weixin:
            PingBackBean pbb_6=new PingBackBean("011140004", "", "01114", "");
            PingBackUtil.JsonToString(pbb_6, getActivity());
		   // Passing false selects the non-QQ branch of each isQQ conditional in copy's dialog
		   // prompt and right-button label.
		   copy(WEIXIN, WeiXinPackageName,false);
            break;
        case R.id.app_qq:
            PingBackBean pbb_5=new PingBackBean("011140005", "", "01114", "");
            PingBackUtil.JsonToString(pbb_5, getActivity());
		    copy(QQ, QQPackageName,true);
            break;
        }
    }
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copy(String context,final String packageName,boolean isQQ){
		// android.content.ClipboardManager with ClipData exists from API 11; older devices fall
		// back to the deprecated android.text.ClipboardManager, which takes plain text through
		// setText.
		if ( Build.VERSION.SDK_INT >= 11 ){
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data=ClipData.newPlainText("simple text", context);
            cmb.setPrimaryClip(data);
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(context);
		}
	   	// The prompt and right-button label depend on isQQ. The left-button handler is empty, so
	   	// only the right button acts, calling openApp with the packageName captured as final.
	   	AlertDialogFragment.newInstance().showView(getFragmentManager(), isQQ?"QQ群号复制成功，现在去加入？":"微信号复制成功，现在去关注？", "取消", isQQ?"加入":"关注", new AlertDialogFragment.OnButtonListener() {

			@Override
			public void onClickLeft(String data) {
				
			}

			@Override
			public void onClickRight() {
				openApp(packageName);
			}
		});
	}
    /**
     * Filled by openApp on a successful lookup and kept on the fragment between calls.
     */
    PackageInfo pi;
    /**
     * Confirms the package is installed, then asks PackageManager for launcher activities
     * restricted to that package and starts the first one found. An uninstalled package shows a
     * toast, and a package with no launcher activity leads to no launch.
     */
    private void openApp(String packageName) {
        try {
            pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "未安装此应用", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (pi != null) {
            // Restricting the query to the package makes queryIntentActivities return only that
            // app's launcher entries instead of every launcher app on the device.
            resolveIntent.setPackage(pi.packageName);
        };
        PackageManager pManager = getActivity().getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent,
                0);
        // The list is empty if the package exposes no launcher activity; ri is then null and
        // the check below skips the launch.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packagename = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // These flags mirror a launch from the home screen: the app runs in its own task, and
            // an existing task of that app is brought forward instead of being stacked onto this
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            ComponentName cn = new ComponentName(packagename, className);

            intent.setComponent(cn);
            getActivity().startActivity(intent);
        }
    }
}
