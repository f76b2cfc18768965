/*
 * Collects a prize winner's name, phone number and delivery address and submits them to the server
 * on a background thread. onCreate reads the award identifiers from the launching intent and loads
 * the logged-in user's record. initView then wires focus, click and text listeners that move a red
 * underline and a label to the active field, and show each field's clear icon only while it holds
 * text. The submit button checks connectivity and non-blank fields before ok() picks one of two
 * HttpHelper requests; the worker thread posts the returned code to mHandler, which shows a toast
 * and, for codes 0 and 7508, sets an OK result and finishes. Leaving through back opens a
 * confirmation dialog that also returns an OK result carrying isHadAward.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;

/**
 * The annotation silences the lint warning for the anonymous Handler subclass in mHandler, which
 * keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class AwardidInfoAcitivty extends BaseFragmentActivity implements OnClickListener{
	private TextView name;
	private TextView phone;
	private TextView address;
	private EditText name_ed;
	private EditText phone_ed;
	private EditText address_ed;
	private ImageView name_im;
	private ImageView phone_im;
	private ImageView address_im;
	private TextView line1, line2, line3;
	private Button ok_bt, back_bt;
	/**
	 * Award identifiers passed in by the caller as intent extras. When sign is non-empty, ok()
	 * sends awardidTypeSign; otherwise it needs uid, awardid and awardidType together.
	 */
	private String uid;
	private String awardid;
	private String awardidType;
	private String sign;
	private String awardidTypeSign;
	/**
	 * The leave-confirmation dialog while it is showing, or null once either of its buttons has
	 * dismissed it.
	 */
	private Dialog mBack;
	/**
	 * Night-mode colours that dialogBack applies to the dialog background, title and first prompt
	 * line.
	 */
	private final String mBackBGColor = "#444444";
	private final String mBackTitleColor = "#999999";
	private final String mBackContentColor = "#f3f3f3";
	private final String mBtnBgColor = "#4e4e4e";
	private UserInfoModel userInfoModel;
	/**
	 * Read once in onCreate and used by the underline methods, while dialogBack reads the current
	 * setting on each call.
	 */
	private boolean isNightModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_awaedidinfo);
		isNightModel = VivaApplication.config.isNightMode();
		// Loaded before any request is built, since both request paths in ok() read the user type
		// and login token from it.
		userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		Intent it = getIntent();
		uid = it.getStringExtra("uidS");
		awardid = it.getStringExtra("awardidS");
		awardidType = it.getStringExtra("awardtypeS");
		sign = it.getStringExtra("sign");
		awardidTypeSign = it.getStringExtra("awardtypeSign");
		mBack = null;
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the leave-confirmation dialog and consumes the event. Other keys are passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView(){
		name = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_name);
		phone = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_phone_number);
		address = (TextView) findViewById(R.id.awardid_input_phone_number_top_warn_tv_adderss);
		name_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_name);
		phone_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_phone_number);
		address_ed = (EditText) findViewById(R.id.awardid_input_phone_number_et_address);
		name_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_name);
		phone_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_phonen_number);
		address_im = (ImageView) findViewById(R.id.awardid_input_phone_number_right_del_address);
		// The name field takes focus first, so its label is set to the name prompt to match the
		// initial highlight.
		name_ed.requestFocus();
		name.setText("请输入姓名");
		line1 = (TextView) findViewById(R.id.awardid__line1);
		line2 = (TextView) findViewById(R.id.awardid__line2);
		line3 = (TextView) findViewById(R.id.awardid__line3);
		ok_bt = (Button) findViewById(R.id.awardid_btn);
		back_bt = (Button) findViewById(R.id.awardid_back);
		back_bt.setText("填写领取信息");
		back_bt.setOnClickListener(this);
		ok_bt.setOnClickListener(this);
		name_ed.setOnClickListener(this);
		phone_ed.setOnClickListener(this);
		address_ed.setOnClickListener(this);
		name_im.setOnClickListener(this);
		phone_im.setOnClickListener(this);
		address_im.setOnClickListener(this);
		// All three callbacks recompute the icon from the current text. This makes the clear icon
		// follow every edit, including the setText("") done by the clear buttons.
		name_ed.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hideNameImage();
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hideNameImage();
			}			
			@Override
			public void afterTextChanged(Editable s) {
				hideNameImage();
			}
		});
		phone_ed.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hidePhoneNumberImage();
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hidePhoneNumberImage();
			}			
			@Override
			public void afterTextChanged(Editable s) {
				hidePhoneNumberImage();
			}
		});
		address_ed.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hideAddressImage();
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hideAddressImage();
			}			
			@Override
			public void afterTextChanged(Editable s) {
				hideAddressImage();
			}
		});
		address_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the field takes the highlight and shows its clear icon only if
				// it already has text. On losing focus the icon is hidden whatever the content.
				if(hasFocus){
					addressLine();
					if(!TextUtils.isEmpty(address_ed.getText().toString())){
						address_im.setVisibility(View.VISIBLE);
					}
				}else{
					address_im.setVisibility(View.GONE);
				}
			}
		});
		phone_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					phoneNumberLine();
					if(!TextUtils.isEmpty(phone_ed.getText().toString())){
						phone_im.setVisibility(View.VISIBLE);
					}
				}else{
					phone_im.setVisibility(View.GONE);
				}
			}
		});
		name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					nameLine();
					if(!TextUtils.isEmpty(name_ed.getText().toString())){
						name_im.setVisibility(View.VISIBLE);
					}
				}else{
					name_im.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tapping a field repeats the highlight its focus listener applies, which covers taps on a
		// field that already has focus. Each clear icon empties its field, and the text watcher
		// then hides the icon.
		switch(v.getId()){
		case R.id.awardid_back:
			dialogBack();
			break;
		case R.id.awardid_input_phone_number_et_name:
			nameLine();
			break;
		case R.id.awardid_input_phone_number_right_del_name:
			name_ed.setText("");
			break;
		case R.id.awardid_input_phone_number_et_phone_number:
			phoneNumberLine();
			break;
		case R.id.awardid_input_phone_number_right_del_phonen_number:
			phone_ed.setText("");
			break;
		case R.id.awardid_input_phone_number_et_address:
			addressLine();
			break;
		case R.id.awardid_input_phone_number_right_del_address:
			address_ed.setText("");
			break;
		// Checks run in the order network, name, phone, address, and only the first failure is
		// reported. Fields are trimmed first, so a value made only of spaces counts as empty.
		case R.id.awardid_btn:
			if(!NetworkUtil.isNetConnected(this)){
				Toast.makeText(this, R.string.me_no_network, Toast.LENGTH_SHORT).show();
				break;
			}else{
				if(TextUtils.isEmpty(name_ed.getText().toString().trim())){
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(phone_ed.getText().toString().trim())){
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(address_ed.getText().toString().trim())){
					Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
				}else{
					ok();
				}
			}
			break;
		}
	}
	
	/**
	 * Becomes true only on a code-0 reply. Both the success path and the leave dialog return it
	 * under the isHadAward extra.
	 */
	private boolean isHadAward = false;
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and can show
	 * toasts and finish. msg.what carries the server's result code, and a code without a case is
	 * ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				Toast.makeText(AwardidInfoAcitivty.this,R.string.lucky_tijiao_success,Toast.LENGTH_SHORT).show();
				isHadAward = true;
				setResultData(new Intent().putExtra("isHadAward", isHadAward));
				finish();
				break;
			case -106:
			case -105:
			case -104:
			case -10:
				Toast.makeText(AwardidInfoAcitivty.this, R.string.lucky_tijiao_fail, Toast.LENGTH_SHORT).show();
				break;
			case -7505:
			case -7504:
			case -7503:
			case -7502:
			case -7501:
			case -7509:
			case -7508:
			case -3801:
			case -3802:
			case -3803:
			case -3804:
			case -3805:
			case -3806:
			case -3807:
			case -3808:
				Toast.makeText(AwardidInfoAcitivty.this, R.string.lucky_tijiao_fail, Toast.LENGTH_SHORT).show();
				break;
			case -7507:
				Toast.makeText(AwardidInfoAcitivty.this, R.string.sign_award_had, Toast.LENGTH_SHORT).show();
				break;
			case -7506:
				Toast.makeText(AwardidInfoAcitivty.this, R.string.sign_award_qiandao_no, Toast.LENGTH_SHORT).show();
				break;
			// Only the signAward path attaches the data bundle. A message without that entry makes
			// getInt return 0, so vbNum would be 0.
			case 7508:
				Toast.makeText(AwardidInfoAcitivty.this, R.string.sign_jiangli_vb, Toast.LENGTH_SHORT).show();
				int data = msg.getData().getInt("data");
				Intent it = new Intent();
				it.putExtra("shiwu", true);
				it.putExtra("vbNum", data);
				setResultData(it);
				finish();
				break;
			}
			
		}
	};
	
	/**
	 * Marks the name field as active: its underline turns red and the other two turn grey, a
	 * darker grey in night mode. Its label shows the prompt while its hint is cleared, and the
	 * other fields drop their labels and show their hints instead.
	 */
	private void nameLine(){
		if(isNightModel){
			line2.setBackgroundColor(Color.parseColor("#555555"));
			line3.setBackgroundColor(Color.parseColor("#555555"));
		}else{
			line2.setBackgroundColor(Color.parseColor("#aaaaaa"));
			line3.setBackgroundColor(Color.parseColor("#aaaaaa"));
		}
		line1.setBackgroundColor(Color.parseColor("#FF0000"));
		name.setText("请输入姓名");
		name_ed.setHint("");
		phone.setText("");
		phone_ed.setHint(R.string.input_your_phone_number);
		address.setText("");
		address_ed.setHint(R.string.input_your_address);
	}
	
	/**
	 * Same scheme as nameLine, with the phone field active.
	 */
	private void phoneNumberLine(){
		if(isNightModel){
			line1.setBackgroundColor(Color.parseColor("#555555"));
			line3.setBackgroundColor(Color.parseColor("#555555"));
		}else{
			line1.setBackgroundColor(Color.parseColor("#aaaaaa"));
			line3.setBackgroundColor(Color.parseColor("#aaaaaa"));
		}
		line2.setBackgroundColor(Color.parseColor("#FF0000"));
		name.setText("");
		name_ed.setHint(R.string.input_your_name);
		phone.setText("请输入手机号");
		phone_ed.setHint("");
		address.setText("");
		address_ed.setHint(R.string.input_your_address);
	}
	
	/**
	 * Same scheme as nameLine, with the address field active.
	 */
	private void addressLine(){
		if(isNightModel){
			line2.setBackgroundColor(Color.parseColor("#555555"));
			line1.setBackgroundColor(Color.parseColor("#555555"));
		}else{
			line2.setBackgroundColor(Color.parseColor("#aaaaaa"));
			line1.setBackgroundColor(Color.parseColor("#aaaaaa"));
		}
		line3.setBackgroundColor(Color.parseColor("#FF0000"));
		name.setText("");
		name_ed.setHint(R.string.input_your_name);
		phone.setText("");
		phone_ed.setHint(R.string.input_your_phone_number);
		address.setText("请输入收件地址");
		address_ed.setHint("");
	}
	
	/**
	 * The icon counts any text as content, including text made only of spaces.
	 */
	private void hideNameImage(){
		if(TextUtils.isEmpty(name_ed.getText().toString())){
			name_im.setVisibility(View.GONE);
		}else{
			name_im.setVisibility(View.VISIBLE);
		}
	}
	
	private void hidePhoneNumberImage(){
		if(TextUtils.isEmpty(phone_ed.getText().toString())){
			phone_im.setVisibility(View.GONE);
		}else{
			phone_im.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideAddressImage(){
		if(TextUtils.isEmpty(address_ed.getText().toString())){
			address_im.setVisibility(View.GONE);
		}else{
			address_im.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Whitespace is stripped from all three values, so "a b" becomes "ab". If the values the
	 * chosen route needs are missing, no request is sent and the user sees no message.
	 */
	private void ok(){
		final String name = replaceBlank(name_ed.getText().toString().trim());
		final String phone = replaceBlank(phone_ed.getText().toString().trim());
		final String address = replaceBlank(address_ed.getText().toString().trim());
		if(!TextUtils.isEmpty(sign)){
			if(!TextUtils.isEmpty(awardidTypeSign)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Name, phone and address are URL-encoded as UTF-8, and the user type
							// is sent as a string. The result's data value and code travel to
							// mHandler in one message, so case 7508 can read the amount.
							Result<Integer> r = new HttpHelper().signAward(userInfoModel.getUser_type()+"", userInfoModel.getLoginToken(), awardidTypeSign, URLEncoder.encode(name, "utf-8"), URLEncoder.encode(phone, "utf-8"), URLEncoder.encode(address, "utf-8"));
							// A null result posts nothing, so the screen stays open with no
							// feedback.
							if(r!=null){
								Message mess = Message.obtain();
								Bundle b = new Bundle();
								b.putInt("data", r.getData());
								mess.setData(b);
								mess.what = r.getCode();
								mHandler.sendMessage(mess);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}else{
			if(!TextUtils.isEmpty(awardidType) && !TextUtils.isEmpty(awardid) && !TextUtils.isEmpty(uid)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Here name and address are URL-encoded but the phone is passed as
							// stripped text, alongside the fixed "1" argument. Only the code is
							// posted, with no data bundle.
							Result<Void> r = new HttpHelper().getAwardid(uid, awardid, awardidType, URLEncoder.encode(name,"utf-8"),phone,URLEncoder.encode(address, "utf-8"), "1", userInfoModel.getLoginToken(), userInfoModel.getUser_type()+"");
							if(r!=null){
								mHandler.sendEmptyMessage(r.getCode());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}						
					}
				}).start();
			}
		}
	}
	
	private void dialogBack(){
		// Builds a fresh dialog on every call. It is sized to the configured width minus 10, so a
		// width of 1080 gives 1070, and set at the bottom of the screen.
		mBack = new Dialog(this,R.style.person_info_dialog);
		mBack.setContentView(R.layout.dialog_lucky_back);
		if(VivaApplication.config.isNightMode()){
			mBack.findViewById(R.id.lucky_back).setBackgroundColor(Color.parseColor(mBackBGColor));
			TextView tvTitle = (TextView) mBack.findViewById(R.id.lucky_back_title);
			tvTitle.setTextColor(Color.parseColor(mBackTitleColor));
			TextView tvContent1 = (TextView) mBack.findViewById(R.id.lucky_prompt_one);
			tvContent1.setTextColor(Color.parseColor(mBackContentColor));
		}
		WindowManager.LayoutParams para = mBack.getWindow().getAttributes(); 
		para.width = VivaApplication.config.getWidth() - 10;
		mBack.getWindow().setAttributes(para);
		mBack.findViewById(R.id.lucky_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBack!=null){
					mBack.dismiss();
					mBack=null;
				}
				
			}
		});
		// Continue dismisses the dialog, sets an OK result with the current isHadAward and
		// finishes. Cancel only dismisses.
		mBack.findViewById(R.id.lucky_continue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBack!=null){
					mBack.dismiss();
					mBack=null;
				}
				back_bt.setEnabled(true);
				setResultData(new Intent().putExtra("isHadAward", isHadAward));
				finish();
			}
		});
		mBack.getWindow().setGravity(Gravity.BOTTOM);
		// Touches outside the dialog do not dismiss it.
		mBack.setCanceledOnTouchOutside(false);
		mBack.show();
	}
	
	// Strips all whitespace, including inner spaces and line breaks
	private String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* alternative also matches the empty string at each position, and replacing
			// those matches has no effect. For example "a b\nc" becomes "abc", and a null input
			// yields an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	/**
	 * Always reports RESULT_OK, even when the user leaves without submitting. The outcome is
	 * carried only by the isHadAward, shiwu and vbNum extras.
	 */
	private void setResultData(Intent it){
		setResult(Activity.RESULT_OK, it);
	}
}
