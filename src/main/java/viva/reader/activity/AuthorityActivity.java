/*
 * Form for applying for a permission: the user picks a count from the spinner, types a reason and
 * taps submit. onTextChanged keeps a character counter and the submit button's selected state in
 * step with the reason text. HttpTask reads both fields on the UI thread, posts them through
 * HttpHelper.submitAuth in the background, then shows a result toast and closes the screen only on
 * success.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import viva.jcwb.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.UtilPopups;

/*
 * 申请权限界面
 */
public class AuthorityActivity extends BaseFragmentActivity implements View.OnClickListener,TextWatcher {
	
    /**
     * Limit shown in the counter beside the reason; reaching it brings up a warning popup.
     */
    private static final int MAX_TEXT_LENGTH = 200; 
    
	/**
	 * The last entry means no limit and is sent as -1.
	 */
	private String[] options={"5","10","20","50","无限制"};
	private TextView authority_input_count;
    private EditText authority_reason;
	private Spinner authority_spinner;
	private TextView authority_submit;
    /**
     * Static, so onCreate resets it for each new screen.
     */
    private static int COUNT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COUNT=0;
		setContentView(R.layout.activity_authority);
		
		findViewById(R.id.authority_back).setOnClickListener(this);
		
		authority_submit = (TextView) findViewById(R.id.authority_submit);
		authority_submit.setOnClickListener(this);
		// Submit starts unselected because the reason is still empty.
		authority_submit.setSelected(false);
		
		findViewById(R.id.authority_layout).setOnClickListener(this);
		authority_input_count = (TextView) findViewById(R.id.authority_input_count);
		authority_input_count.setText(0 + " / " + MAX_TEXT_LENGTH);
		authority_reason = (EditText) findViewById(R.id.authority_reason);
		authority_reason.addTextChangedListener(this);
		
		authority_spinner = (Spinner) findViewById(R.id.authority_spinner);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.fragment_vote_spinner_text, options);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       
		authority_spinner.setAdapter(adapter);
	}
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, AuthorityActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.authority_back:
			finish();
			break;
		case R.id.authority_submit:
			// Each tap starts a new task with no arguments; the form values are gathered in
			// onPreExecute.
			AppUtil.startTask(new HttpTask(), new Void[0]);
			break;
		case R.id.authority_layout:
			authority_spinner.performClick();
		}
	}

	//申请权限上传	
	class HttpTask extends AsyncTask<Void, Void, Result<Void>> {
		StringBuilder params;
		
		@Override
		protected void onPreExecute() {
			params = new StringBuilder();
			
			// Read here rather than in doInBackground because views belong to the UI thread.
			// Picking "10" with reason "need" gives "count=10&reason=need", and the unlimited
			// option gives "count=-1&reason=need".
			String count = authority_spinner.getSelectedItem().toString();
			if(count.equals("无限制")){
				count = "-1";
			}
			params.append("count=").append(count);
			params.append("&reason=").append(authority_reason.getText().toString());
		}

		@Override
		protected Result<Void> doInBackground(Void... arg0) {
			return new HttpHelper().submitAuth(params.toString());
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			// Any nonzero code counts as failure and leaves the form open for another try.
			if(result.getCode()!=0){
				Toast.makeText(AuthorityActivity.this, R.string.apply_submit_fail, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AuthorityActivity.this, R.string.apply_submit_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Length of the whole current text, not of the change just made.
		COUNT = charSequence.length();
		authority_input_count.setText("" + COUNT + " / " + MAX_TEXT_LENGTH);
		// Fires on every change while the length is at or above 200, starting at the 200th
		// character.
		if(COUNT >= MAX_TEXT_LENGTH) {
			UtilPopups.instance().showTextToast(this, R.string.apply_input_out_of_max);
		}
		// Submit shows as active once there is any text.
		if(COUNT>0){
			authority_submit.setSelected(true);
		}else if(COUNT <=0){
			authority_submit.setSelected(false);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
