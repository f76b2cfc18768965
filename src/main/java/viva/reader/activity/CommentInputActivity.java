/*
 * Shows a text box with a live "count / 200" label and cancel, clear and commit buttons. Commit
 * starts HttpTask, which sends a comment request through HttpHelper in the background and toasts
 * the returned message, or "commit fail" when there is no result.
 */
package viva.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import viva.jcwb.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

public class CommentInputActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Used as the denominator of the count label.
	 */
	private final static int MAX_TEXT_LENGTH = 200;
	
	private TextView mWordsLabel;
	private EditText mWordsEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_input_main);
		
		mWordsLabel  = (TextView) findViewById(R.id.words_label);
		mWordsLabel.setText("0 / " + MAX_TEXT_LENGTH);
		mWordsEdit   = (EditText) findViewById(R.id.words_edit);
		mWordsEdit.addTextChangedListener(this);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
	}
	
	class HttpTask extends AsyncTask<Void, Void, Result<String>>{

		@Override
		protected Result<String> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			// The request is made off the main thread; its Result is passed to onPostExecute.
			return helper.commitComment("20", "1", "sampleuser", "good", "", "", "", "", 1, null, 0, "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if(null!=result){
				Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "commit fail", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.commit:
			commit();
			break;
		case R.id.clear:
			mWordsEdit.setText("");
			break;
		default:
			break;
		}
	}

	private void commit() {
		AppUtil.startTask(new HttpTask());
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change; for example, 15 characters show "15 / 200", and clear sets empty
		// text, which resets the label to "0 / 200".
		mWordsLabel.setText(s.length()+" / "+MAX_TEXT_LENGTH);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
