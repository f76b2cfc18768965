/*
 * Hosts a vote screen: a launcher passes a vote id through the intent extra, onCreate reads it and
 * hands it to a fragment placed in the vote_fragment container, and the back button records a
 * pingback before the screen closes.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.jcwb.R;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;

public class VoteActivity extends BaseFragmentActivity implements View.OnClickListener{

	public static final String KEY_VOTE_ID = "voteId";
	private VoteFragment voteFragment;
	private String voteId;
	
	public static void invoke(Context context, String voteID){
		Intent intent = new Intent(context, VoteActivity.class);
		intent.putExtra(KEY_VOTE_ID, voteID);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		
		// This is null when the activity is started without the extra, and it is passed to the
		// fragment unchanged.
		voteId = getIntent().getStringExtra(KEY_VOTE_ID);
		
		initView();
	}
	
	public void initView(){
		findViewById(R.id.vote_back).setOnClickListener(this);
		
		//init vote fragment
		voteFragment = VoteFragment.newInstance(voteId);
		AppUtil.replaceFrament(R.id.vote_fragment, getSupportFragmentManager(), voteFragment, false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.vote_back:
			// Reports the back tap with a fixed event code before the screen closes.
			PingBackBean pbb = new PingBackBean("011400001", "", "", "");
			PingBackUtil.JsonToString(pbb, this);
			finish();
			break;
		}
	}
}
