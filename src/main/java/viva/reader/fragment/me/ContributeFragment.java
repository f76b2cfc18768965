/*
 * Shows the user's contribution figures. onCreateView binds the text views and fills them from the
 * MyContributeModel stored through ContributeDAO, then starts HttpTask to fetch a fresh copy. When
 * the fetch returns code 0, success stores the model, inserting it if none is stored and updating
 * it otherwise, and redraws the screen; other codes go to fail. Stored numbers therefore appear at
 * once, and the network result replaces them when it arrives.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.db.ContributeDAO;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

public class ContributeFragment extends Fragment  {

	/**
	 * Each *Count view shows an activity label with its count, and the matching *Contr view shows
	 * its "+N" gain; todayContr and totelContr hold the day's and the overall figures.
	 */
	private TextView readCount;	
	private TextView readContr;	
	private TextView collectCount;	
	private TextView collectContr;	
	private TextView shareCount;	
	private TextView shareContr;	
	private TextView commentCount;	
	private TextView commentContr;	
	private TextView heatCount;	
	private TextView heatContr;	
	private TextView todayContr;	
	private TextView totelContr;	
	
	/**
	 * The model most recently loaded from the database or the network; setData reads it, so it
	 * must be non-null before setData runs.
	 */
	private MyContributeModel myContributeModel;
	private View layout;
	
	private ContributeDAO cDAO;
	public static ContributeFragment newInstance() {
		return new ContributeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	

		// Hidden here and shown again in onDestroyView.
		TabHome.hide();
		layout=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_contribute, null);
		Button back_image=(Button)getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setText("贡献热度记录");
		back_image.setVisibility(View.VISIBLE);
		// init must run after layout is inflated, since it looks up views in it, and before
		// getDataFromDB, whose setData writes to those views.
		init();		
		SqlLiteUtil.instance();
		cDAO=DAOFactory.getContributeDAO();
		getDataFromDB();
		HttpTask task= new HttpTask();
		// The task's single empty-string parameter is never read by doInBackground.
		AppUtil.startTask(task, new String[]{""});
		
		return layout;
		
	}
	
	private void getDataFromDB(){
		// getActivity() returns null while the fragment is detached, and the DAO read needs a
		// Context, so nothing is loaded in that case.
		if (getActivity()!=null) {
			
			myContributeModel=cDAO.getContributeModel(this.getActivity());
			if (myContributeModel!=null) {				
				setData();
			}
		}
	}
	
	
	
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
	private void init(){
		readCount=(TextView) layout.findViewById(R.id.me_today_contribute_read_prompt_tv);
		readContr=(TextView) layout.findViewById(R.id.me_today_contribute_read_count_tv);
		collectCount=(TextView) layout.findViewById(R.id.me_today_contribute_collect_prompt_tv);
		collectContr=(TextView) layout.findViewById(R.id.me_today_contribute_collect_count_tv);
		shareCount=(TextView) layout.findViewById(R.id.me_today_contribute_share_prompt_tv);
		shareContr=(TextView) layout.findViewById(R.id.me_today_contribute_share_count_tv);
		commentCount=(TextView) layout.findViewById(R.id.me_today_contribute_comment_prompt_tv);
		commentContr=(TextView) layout.findViewById(R.id.me_today_contribute_comment_count_tv);
		heatCount=(TextView) layout.findViewById(R.id.me_today_contribute_heat_prompt_tv);
		heatContr=(TextView) layout.findViewById(R.id.me_today_contribute_heat_count_tv);
		todayContr=(TextView) layout.findViewById(R.id.me_today_contribute_count_tv);
		totelContr=(TextView) layout.findViewById(R.id.me_contribute_tote_tv);

	}

	/**
	 * Called on the UI thread from onPostExecute. The fetched model is kept even when the fragment
	 * is detached, but it is saved and shown only while an activity is attached; insert or update
	 * is chosen by whether getContributeModel finds a stored model.
	 */
	public void success(Result<MyContributeModel> result) {
      myContributeModel=result.getData();
      if (getActivity()!=null) {
    	if (cDAO.getContributeModel(this.getActivity())==null) {
  		  cDAO.addContribute(myContributeModel,this.getActivity());
  	  }
      else {
  		 cDAO.updataContribute(myContributeModel,getActivity());
  	}   	
      setData();
  }
	}

	public void fail(Result<MyContributeModel> result) {

	}

	/**
	 * Example: a read count of 5 and a read gain of 10 give the read label with 5 in it and "+10";
	 * totelContr shows the bare number with no plus sign.
	 */
	private void setData(){
		readCount.setText("阅读 "+myContributeModel.getReadCount()+" 篇");
		readCount.invalidate();
		readContr.setText("+"+myContributeModel.getReadContr());
		readContr.invalidate();
		collectContr.setText("+"+myContributeModel.getCollectContr());	
		collectCount.setText("收藏 "+myContributeModel.getCollectCount()+" 篇");	
		shareContr.setText("+"+myContributeModel.getShareContr());	
		shareCount.setText("分享 "+myContributeModel.getShareCount()+" 篇");
		commentContr.setText("+"+myContributeModel.getCommentContr());	
		commentCount.setText("评论 "+myContributeModel.getCommentCount()+" 条");	
		heatContr.setText("+"+myContributeModel.getHeatContr());	
		heatCount.setText("加热 "+myContributeModel.getHeatCount()+" 篇");
		todayContr.setText("+"+myContributeModel.getTodayContr());	
		totelContr.setText(myContributeModel.getTotelContr()+"");
	}

	class HttpTask extends
			AsyncTask<String, Void, Result<MyContributeModel>> {

		@Override
		protected Result<MyContributeModel> doInBackground(String... params) {
			HttpHelper helper = new HttpHelper();
		
				return helper.getMyContribute();
	
		}

		@Override
		protected void onPostExecute(Result<MyContributeModel> result) {
			// Code 0 counts as success; any other code goes to fail, which changes nothing, so the
			// stored numbers stay on screen.
			if(result.getCode()!=0){
		  		  fail(result);
		  	  }else{
		  		  success(result);
		  	  }
		}
	}

}
