/*
 * Read-only detail screen for one consultation, which newInstance passes in as a Serializable
 * argument under the key "question". onCreateView inflates the layout, binds every view field
 * through autoLoad_fragment_question and then copies each property of the question into its text
 * view. Optional fields that are empty show "无" through fixString. A missing solution shows a
 * waiting placeholder, and the title falls back to the question text when eqs is empty. The
 * binding call must come before any setText, because until then all the view fields are null.
 */
package lifetimes.questions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.util.DateUtil;

public class QuestionFragment extends Fragment {

	protected static final String TAG = QuestionFragment.class.getName();

	public static QuestionFragment newInstance(UserMedicalConsultation userMedicalConsultation) {
		QuestionFragment f = new QuestionFragment();
		Bundle args = new Bundle();
		// The key "question" must match the one read back in onCreateView.
		args.putSerializable("question", userMedicalConsultation);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onResume() {
		getActivity().setTitle("问题");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_question, null);
		// getArguments() holds this entry only when the fragment was made through newInstance. The
		// key must match the one used there.
		UserMedicalConsultation question = (UserMedicalConsultation) getArguments().get("question");
		mRootView = v;
		// Assigns all the view fields used below, so it has to run before the first setText.
		autoLoad_fragment_question(v);
		q_name.setText(question.getName());
		// Only the exact value "男" selects the male icon. Any other value, including null, selects
		// the female icon.
		question_icon.setImageResource("男".equals(question.getSex()) ? R.drawable.male : R.drawable.female);
		// Uses eqs when it has text, otherwise the question itself, so the title is never left
		// blank if there is a question.
		q_title.setText(TextUtils.isEmpty(question.getEqs()) ? question.getQuestion() : question.getEqs());
		q_content.setText(question.getQuestion());
		// A null or empty solution shows the "waiting for reply" placeholder instead.
		q_reply.setText(TextUtils.isEmpty(question.getSolution()) ? "等待回复" : question.getSolution());
		// ctime is formatted by DateUtil and then inserted into the lt_time string resource as its
		// format argument.
		q_time.setText(getString(R.string.lt_time, DateUtil.getTimeLTQuestion(question.getCtime())));
		// Concatenating with "" turns the int into a String. TextView.setText(int) would treat the
		// number as a string resource id instead.
		q_age.setText(question.getAge()+"");
		q_sick.setText(fixString(question.getConditionDesc()));
		q_hospital_name.setText(fixString(question.getHospitalDesc()));
		q_hospital_result.setText(fixString(question.getHospitalResult()));
		q_medicine_name.setText(fixString(question.getMedicationsDetail()));
		q_medicine_name1.setText(fixString(question.getDiagnosisTreat1()));
		q_medicine_name2.setText(fixString(question.getDiagnosisTreat2()));
		q_sick_f.setText(fixString(question.getFamilyMedicalHistory()));
		q_phone.setText(fixString(question.getPhone()));
		return v;
	}
	/**
	 * Maps null or "" to "无" and returns any other text unchanged. For example, fixString(null)
	 * gives "无" and fixString("咳嗽") gives "咳嗽".
	 */
	public String fixString(String text){
		return TextUtils.isEmpty(text)?"无":text;
	}

    View mRootView;
    private FrameLayout titlebar;
    private Button back;
    private TextView title;
    private TextView add;
    private ImageView question_icon;
    private TextView q_name;
    private TextView q_title;
    private TextView q_ask;
    private TextView q_content;
    private TextView q_answer;
    private TextView q_reply;
    private TextView q_time;
    private LinearLayout q_age_block;
    private TextView q_age;
    private LinearLayout q_sex_block;
    private TextView q_gender;
    private TextView q_sick;
    private LinearLayout q_hospital;
    private TextView q_hospital_yes;
    private LinearLayout q_hospital_block;
    private TextView q_hospital_name;
    private TextView q_hospital_result;
    private LinearLayout q_medicine_block;
    private TextView q_medicine_name;
    private TextView q_medicine_name1;
    private TextView q_medicine_name2;
    private TextView q_sick_f;
    private TextView q_phone;
    
    /**
     * Looks up each view by id inside the given root and stores it in the matching field. It has
     * to be called once per inflated layout, before any field is read.
     */
    public void autoLoad_fragment_question(View mRootView){
        titlebar = (FrameLayout) mRootView.findViewById(R.id.titlebar);
        back = (Button) mRootView.findViewById(R.id.back);
        title = (TextView) mRootView.findViewById(R.id.title);
        add = (TextView) mRootView.findViewById(R.id.add);
        question_icon = (ImageView) mRootView.findViewById(R.id.question_icon);
        q_name = (TextView) mRootView.findViewById(R.id.q_name);
        q_title = (TextView) mRootView.findViewById(R.id.q_title);
        q_ask = (TextView) mRootView.findViewById(R.id.q_ask);
        q_content = (TextView) mRootView.findViewById(R.id.q_content);
        q_answer = (TextView) mRootView.findViewById(R.id.q_answer);
        q_reply = (TextView) mRootView.findViewById(R.id.q_reply);
        q_time = (TextView) mRootView.findViewById(R.id.q_time);
        q_age_block = (LinearLayout) mRootView.findViewById(R.id.q_age_block);
        q_age = (TextView) mRootView.findViewById(R.id.q_age);
        q_sex_block = (LinearLayout) mRootView.findViewById(R.id.q_sex_block);
        q_gender = (TextView) mRootView.findViewById(R.id.q_gender);
        q_sick = (TextView) mRootView.findViewById(R.id.q_sick);
        q_hospital = (LinearLayout) mRootView.findViewById(R.id.q_hospital);
        q_hospital_yes = (TextView) mRootView.findViewById(R.id.q_hospital_yes);
        q_hospital_block = (LinearLayout) mRootView.findViewById(R.id.q_hospital_block);
        q_hospital_name = (TextView) mRootView.findViewById(R.id.q_hospital_name);
        q_hospital_result = (TextView) mRootView.findViewById(R.id.q_hospital_result);
        q_medicine_block = (LinearLayout) mRootView.findViewById(R.id.q_medicine_block);
        q_medicine_name = (TextView) mRootView.findViewById(R.id.q_medicine_name);
        q_medicine_name1 = (TextView) mRootView.findViewById(R.id.q_medicine_name1);
        q_medicine_name2 = (TextView) mRootView.findViewById(R.id.q_medicine_name2);
        q_sick_f = (TextView) mRootView.findViewById(R.id.q_sick_f);
        q_phone = (TextView) mRootView.findViewById(R.id.q_phone);
        
    }
}
