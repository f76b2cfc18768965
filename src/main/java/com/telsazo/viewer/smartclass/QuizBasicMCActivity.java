/*
 * Shows a multiple-choice quiz whose views are all built in code, and reports the chosen answer by
 * broadcast. onCreate reads the path, ID, question and examples from the launching Intent, removes
 * the title bar, and builds a white scrollable panel with five radio buttons and a submit button.
 * It then fills those views with the Intent data. The checked button ID goes into mAnswer;
 * submitting with nothing checked shows a toast, and otherwise ACTION_QUIZ_RESULT is broadcast and
 * the screen finishes. Back is ignored, so the screen closes only on a valid submit or when the
 * path extra is missing.
 */
package com.telsazo.viewer.smartclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsazo.utils.Utils;

import java.util.ArrayList;

public class QuizBasicMCActivity extends Activity {

	private static final String TAG = "QuizBasicMCActivity";

	public static final int QUIZ_COMPLETION = 10;
	/**
	 * Result code set when the launching Intent has no EXTRA_QUIZ_PATH.
	 */
	public static final int QUIZ_PATH_ERROR = -10;
	
	//keys for intent
	public static final String EXTRA_QUIZ_PATH = "EXTRA_QUIZ_PATH";
	public static final String EXTRA_QUIZ_ID = "EXTRA_QUIZ_ID";
	public static final String EXTRA_QUIZ_QUESTION = "EXTRA_QUIZ_QUESTION";
	public static final String EXTRA_QUIZ_EXAMPLES = "EXTRA_QUIZ_EXAMPLES";
	/**
	 * Extra key that carries the chosen answer, as a decimal string, in the result broadcast.
	 */
	public static final String EXTRA_QUIZ_ANSWER = "EXTRA_QUIZ_ANSWER";

	//Action for broadcast result
	public static final String ACTION_QUIZ_RESULT = "ACTION_QUIZ_RESULT";
	
	
	//view
	private final int TEXT_SIZE = 22;

	//data
	private int mAnswer = -1;

	private String mQuizPath;
	private String mQuizID;	
	private String mQuestion;
	/**
	 * initQuiz writes entry i into radio button i, so this array may hold at most five entries.
	 */
	private String[] mExamples;

	//view
	private TextView mTitleView;
	private TextView mQuestionView;
	/**
	 * Radio buttons in creation order; index i holds the button whose ID is i + 1.
	 */
	private ArrayList<RadioButton> mExamplesView = new ArrayList<RadioButton>();


	//==========================================  Activity Lifecycle  ==========================================//
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature in init must run before setContentView, because the framework
		// rejects window features requested after content is added.
		initQuizInfo(getIntent());
		
		init();

		//main
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setGravity(Gravity.CENTER);
		setContentView(mainLayout);

		createLayout(mainLayout);		

		// Must follow createLayout, since it writes into the views that method creates.
		initQuiz();
		
		super.onCreate(savedInstanceState);

	}

	/**
	 * Without a path, this sets QUIZ_PATH_ERROR and calls finish, but finish does not return
	 * early, so onCreate still builds and fills the layout.
	 */
	private void initQuizInfo(Intent intent){
		mQuizPath = intent.getStringExtra(EXTRA_QUIZ_PATH);
		Log.e(TAG, "DBG0001 mQuizPath = " + mQuizPath);
		
		mQuizID = intent.getStringExtra(EXTRA_QUIZ_ID);
		Log.e(TAG, "DBG0001 mQuizID = " + mQuizID);
		
		mQuestion = intent.getStringExtra(EXTRA_QUIZ_QUESTION);
		Log.e(TAG, "DBG0001 mQuestion = " + mQuestion);
		
		mExamples = intent.getStringArrayExtra(EXTRA_QUIZ_EXAMPLES);
		Log.e(TAG, "DBG0001 mExamples = " + mExamples);

		//Quiz PathName은 필수이다!
		if(mQuizPath == null){
			setResult(QUIZ_PATH_ERROR);
			finish();
		}
	}
	
	
	/**
	 * Runs before createLayout makes any Utils.PixelFromDP call.
	 */
	private void init(){		
		Utils.setDensityScale(this);

		//hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	/**
	 * The title concatenates mQuizID, so a missing ID prints as "null". With null examples, the
	 * option texts set in createLayout stay in place.
	 */
	private void initQuiz(){
		//title		
		mTitleView.setText("퀴즈" + mQuizID + "를 풀어보세요");
		
		//question		
		mQuestionView.setText(mQuestion);

		//examples
		if(mExamples != null){
			for(int i=0; i<mExamples.length; i++){
				mExamplesView.get(i).setText(mExamples[i]);
			}
		}
		
	}

	private void createLayout(RelativeLayout main){

		LinearLayout quizLayout = new LinearLayout(this);
		// Every view is added to its parent before its params are set, because the helpers cast
		// the LayoutParams the parent assigned on addView; before that, getLayoutParams returns
		// null.
		main.addView(quizLayout);
		// Passing -1 adds no rule; the panel is centered by mainLayout's CENTER gravity instead.
		setRelativeLayoutParams(quizLayout, 600, 700, -1);
		quizLayout.setBackgroundColor(Color.WHITE);
		quizLayout.setOrientation(LinearLayout.VERTICAL);
		quizLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				
		//scrollView
		ScrollView scrollview = new ScrollView(this);
		quizLayout.addView(scrollview);
		// The 600 dp scroll area plus the 80 dp button and its 10 dp margin fit inside the 700 dp
		// panel.
		setLinearLayoutParams(scrollview, 600, 600);
		
		LinearLayout scrollLinearLayout = new LinearLayout(this);
		scrollLinearLayout.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollview.addView(scrollLinearLayout);
		scrollLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		//title
		mTitleView = new TextView(this);
		scrollLinearLayout.addView(mTitleView);
		setLinearLayoutParams(mTitleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 10);
		mTitleView.setText("퀴즈 1을 풀어보세요");
		mTitleView.setTextSize(Utils.PixelFromDP(TEXT_SIZE));
		mTitleView.setTextColor(Color.BLACK);

		//question
		mQuestionView = new TextView(this);
		scrollLinearLayout.addView(mQuestionView);
		setLinearLayoutParams(mQuestionView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10, 10);		
		mQuestionView.setText("연소의 뜻은 무엇일까요?----------------------------------------------------------------------------------------");
		mQuestionView.setTextSize(Utils.PixelFromDP(TEXT_SIZE));
		mQuestionView.setTextColor(Color.BLACK);

		//examples		
		RadioGroup radioGroup = new RadioGroup(this);
		// IDs run from 1 to 5, so the checked ID is the 1-based option number; for example,
		// checking the third option sets mAnswer to 3.
		for(int i=1; i<6; i++){
			RadioButton radioBtn = new RadioButton(this);			
			radioBtn.setId(i);
			radioBtn.setText(i + "번) " + "LinearLayout이 컨텐트 영역에 꽉 차게 나오도록 width 및 height에 모두 fill_parent 속성을 지정해줍니다.");
			radioBtn.setTextSize(Utils.PixelFromDP(TEXT_SIZE));
			radioBtn.setTextColor(Color.BLACK);
			radioGroup.addView(radioBtn);
			mExamplesView.add(radioBtn);

			// RadioGroup.addView has already given the button RadioGroup.LayoutParams, a
			// LinearLayout.LayoutParams subclass, so the margin is changed in place.
			LayoutParams params = (RadioGroup.LayoutParams) radioBtn.getLayoutParams();
			params.topMargin = Utils.PixelFromDP(10);
		}
		scrollLinearLayout.addView(radioGroup);
		setLinearLayoutParams(radioGroup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10, 10);
		// RadioGroup keeps at most one button checked, so mAnswer always holds the latest choice.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mAnswer = checkedId;
			}
		});

		//send button
		Button sendBtn = new Button(this);
		quizLayout.addView(sendBtn);
		sendBtn.setText("제출하기");
		sendBtn.setTextColor(Color.BLACK);
		setLinearLayoutParams(sendBtn, 200, 80, 0, 10);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "DBG0001 mAnswer = " + mAnswer);

				// mAnswer stays at its initial -1 until a button is checked, so this branch blocks
				// an empty submission.
				if(mAnswer < 0){
					Toast.makeText(QuizBasicMCActivity.this, "답안을 체크해주세요", 5000).show();
				}else{
					//리시버에 퀴즈 정답 전송
					Intent intent = new Intent(ACTION_QUIZ_RESULT);
					// The answer is sent as a string, for example "3", so a receiver must read it
					// with getStringExtra.
					intent.putExtra(EXTRA_QUIZ_ANSWER, String.valueOf(mAnswer));
					// The answer leaves only through this broadcast; no result code is set for the
					// caller before finish.
					getBaseContext().sendBroadcast(intent);

					finish();
				}
			}
		});
	}

	/**
	 * Utilities
	 */

	private void setRelativeBelow(View below, View above, int isRelative){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)below.getLayoutParams();
		params.addRule(isRelative, above.getId());
		below.setLayoutParams(params);
	}

	private void setRelativeLayoutParams(View view, int width, int height, int centerHorizontal){ 	
		// Overload with zero margins; centerHorizontal is a RelativeLayout rule constant, or
		// negative for none.
		setRelativeLayoutParams(view, width, height, 0, 0, centerHorizontal);
	}

	private void setRelativeLayoutParams(View view, int width, int height, int leftMargin, int topMargin, int centerHorizontal){ 	
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// Only positive values are converted from dp to pixels, so MATCH_PARENT (-1), WRAP_CONTENT
		// (-2) and 0 pass through unchanged.
		if(width>0) width = Utils.PixelFromDP(width);
		if(height>0) height = Utils.PixelFromDP(height);
		if(leftMargin>0) leftMargin = Utils.PixelFromDP(leftMargin);
		if(topMargin>0) topMargin = Utils.PixelFromDP(topMargin);

		params.width = width;
		params.height = height;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		// Any value of 0 or more is added as a rule with no anchor view.
		if(centerHorizontal>=0) params.addRule(centerHorizontal);

		view.setLayoutParams(params);
	}

	private void setLinearLayoutParams(View view, int width, int height){
		setLinearLayoutParams(view, width, height, 0, 0);
	}

	private void setLinearLayoutParams(View view, int width, int height, int leftMargin, int topMargin){
		// The cast needs the view to already sit in a LinearLayout or a subclass, such as the
		// RadioGroup here. The size and margin conversion follows the same rule as
		// setRelativeLayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();

		if(width>0) width = Utils.PixelFromDP(width);
		if(height>0) height = Utils.PixelFromDP(height);
		if(leftMargin>0) leftMargin = Utils.PixelFromDP(leftMargin);
		if(topMargin>0) topMargin = Utils.PixelFromDP(topMargin);

		params.width = width;
		params.height = height;		
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;

		view.setLayoutParams(params);
	}

	/**
	 * The body is empty and super is never called, so Back never closes the quiz.
	 */
	@Override
	public void onBackPressed() {
		//취소 불가능하게 한다.
	}

	/**
	 * The window type changes only on API levels below Ice Cream Sandwich; newer levels keep the
	 * default type.
	 */
	@Override
	public void onAttachedToWindow() {
		//show as keyguard dialog window
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		super.onAttachedToWindow();
	}
}
