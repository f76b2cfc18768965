/*
 * Shows a consultation form, keeps the radio choices in two fields and, when the finish view is
 * tapped, sends the filled-in question on a background thread. onCreateView wires both radio
 * groups to onCheckedChanged and caches every input, so onClick can read them later.
 * onCheckedChanged keeps isHospital and sex in step with the radio buttons, and onClick copies
 * them into the UserMedicalConsultation it builds. The worker thread stores the HttpHelper reply
 * in field r and then posts a runnable to the UI thread. That runnable reads r, shows a toast and,
 * on success, leaves the screen through AgentActivity.back.
 */
package lifetimes.questions;

import viva.reader.network.Result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import viva.jcwb.R;

public class QuestionAddFragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	protected static final String TAG = QuestionAddFragment.class.getName();

	public static QuestionAddFragment newInstance() {
		return new QuestionAddFragment();
	}
	
	@Override
	public void onResume() {
		// Set on every resume, so the title is applied again whenever this fragment comes back to
		// the foreground.
		getActivity().setTitle("提问");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_question_add, null);
		v.findViewById(R.id.question_finish).setOnClickListener(this);
		mRootView = v;
		RadioGroup q_hospital = (RadioGroup) mRootView.findViewById(R.id.q_hospital);
		RadioGroup q_gender = (RadioGroup) mRootView.findViewById(R.id.q_gender);
		q_hospital.setOnCheckedChangeListener(this);
		q_gender.setOnCheckedChangeListener(this);

		// Starting values used until the user changes a radio choice: a hospital visit (1) and sex
		// "W". onCheckedChanged overwrites them.
		isHospital = 1;
		sex = "W";
		
		q_age = (EditText) mRootView.findViewById(R.id.q_age);
		q_sick = (EditText) mRootView.findViewById(R.id.q_sick);
		q_hospital_name = (EditText) mRootView.findViewById(R.id.q_hospital_name);
		q_hospital_result = (EditText) mRootView.findViewById(R.id.q_hospital_result);
		q_medicine_name = (EditText) mRootView.findViewById(R.id.q_medicine_name);
		q_medicine_name1 = (EditText) mRootView.findViewById(R.id.q_medicine_name1);
		q_medicine_name2 = (EditText) mRootView.findViewById(R.id.q_medicine_name2);
		q_sick_f = (EditText) mRootView.findViewById(R.id.q_sick_f);
		q_content = (EditText) mRootView.findViewById(R.id.q_content);
		q_name = (EditText) mRootView.findViewById(R.id.q_name);
		q_phone = (EditText) mRootView.findViewById(R.id.q_phone);
		q_hospital_block = mRootView.findViewById(R.id.q_hospital_block);
		q_medicine_block = mRootView.findViewById(R.id.q_medicine_block);
		return v;
	}
	
	public void onClick(View v) {
		
		String age = q_age.getText().toString();
		String sick = q_sick.getText().toString();
		String hospital_name = q_hospital_name.getText().toString();
		String hospital_result = q_hospital_result.getText().toString();
		String medicine_name = q_medicine_name.getText().toString();
		String medicine_name1 = q_medicine_name1.getText().toString();
		String medicine_name2 = q_medicine_name2.getText().toString();
		String sick_f = q_sick_f.getText().toString();
		String content = q_content.getText().toString();
		String name = q_name.getText().toString();
		String phone = q_phone.getText().toString();
		
		// Only age, condition, name and phone are required. All other fields may be empty strings
		// and are sent as they are.
		if(TextUtils.isEmpty(age)||TextUtils.isEmpty(sick)||TextUtils.isEmpty(name)||TextUtils.isEmpty(phone)){
			Toast.makeText(getActivity(), R.string.error_question, Toast.LENGTH_LONG).show();
		}else{

			final FragmentActivity activity = getActivity();
			final UserMedicalConsultation question = new UserMedicalConsultation();
			// Only emptiness is checked above, so Integer.parseInt throws NumberFormatException if
			// age is not a plain integer, for example "12a".
			question.setAge(Integer.parseInt(age));
			question.setConditionDesc(sick);
			question.setIsHospital(isHospital);
			question.setHospitalDesc(hospital_name);
			question.setHospitalResult(hospital_result);
			question.setMedicationsDetail(medicine_name);
			question.setDiagnosisTreat1(medicine_name1);
			question.setDiagnosisTreat2(medicine_name2);
			question.setFamilyMedicalHistory(sick_f);
			question.setQuestion(content);
			question.setName(name);
			question.setPhone(phone);
			question.setSex(sex);
		
			new Thread(){
				public void run() {
					// getActivity() returns null if the fragment was detached while the request
					// ran, so the activity captured on the UI thread is used here instead.
					r = new HttpHelper(activity).addQuestion(question);
					// Toasts and fragment navigation must run on the main thread, so the reply is
					// handled in a runnable posted back to it.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The fragment may have been detached while the request ran. Returning
							// here keeps getActivity() from being used while it is null.
							if (getActivity() == null) {
								return;
							}
							// A null reply or any non-zero code counts as failure.
							if (r != null && r.getCode() == 0) {
							    Toast.makeText(getActivity(), "问题提交成功，您将在3个工作日内获得回复", 5000).show();
								((AgentActivity) getActivity()).back(null);							
							} else {
								Toast.makeText(getActivity(), "提交失败", 5000).show();
							}
						}
					});
				};
			}.start();
		}
	}
	/**
	 * Written by the worker thread just before it posts the UI runnable, and read only inside that
	 * runnable.
	 */
	protected Result<Void> r;
	View mRootView;
	EditText q_age,q_sick,q_hospital_name,q_hospital_result;
    private EditText q_medicine_name,q_medicine_name1,q_medicine_name2,q_sick_f,q_content,q_name,q_phone;

	View q_hospital_block,q_medicine_block;
	
	private int isHospital;
	private String sex;
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups. The checked id alone tells which group changed
		// and which field to update.
		switch (checkedId) {
		case R.id.q_hospital_yes:
			isHospital = 1;
			// The hospital detail inputs are shown only while isHospital is 1, and hidden (GONE)
			// when it is 0.
			q_hospital_block.setVisibility(View.VISIBLE);
			break;
		case R.id.q_hospital_no:
			isHospital = 0;
			q_hospital_block.setVisibility(View.GONE);
			break;
		case R.id.q_gender_male:
			// Sex is stored as the code "M" or "W", and that code is what onClick sends.
			sex = "M";
			break;
		case R.id.q_gender_female:
			sex = "W";
			break;

		default:
			break;
		}
	}



}
