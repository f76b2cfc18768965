/*
 * Shows a feedback form with a text field and a contact field, and sends both to the server from a
 * background task. The fragment takes over the host activity's header: it shows a title button and
 * a submit view, and onDestroyView hides them again. A submit tap checks the trimmed text, then
 * starts HttpTask. HttpTask reads the contact field, posts the data off the UI thread, and hands
 * the result to success or fail. Two TextWatchers save the text before each edit and put it back
 * when a two-character insert holds a character the pattern rejects. The canSubmit flag is shared
 * between the tap handler and the task.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.jcwb.R;
import viva.reader.activity.HelperActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.UtilPopups;

public class FeedBackInputFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener{
    private LinearLayout red_right;
    private TextView line1,line2;
    private ImageView editTextBg;
    private TextView mWordsLabel;
    private EditText mWordsEdit,remain_qq;	
    private TextView question,look_all;
    private TextView feedback_count_tv;
    /**
     * Static, so it is shared by all instances: newInstance sets it and onCreateView reads it, and
     * the last call to newInstance wins.
     */
    private static int FEEDBACK_COUNT=0;
    private RelativeLayout feedfack_layout;
    /**
     * Running tally kept by the content watcher: it grows by the number of inserted characters,
     * drops by one on each change that inserts nothing (never below zero), and is reset to zero
     * when the look_all view is tapped.
     */
    private int COUNT = 0;
    private boolean canSubmit = true;
    /**
     * Starts true for each new instance and is set false when the look_all view is tapped;
     * onCreateView toggles the soft keyboard only while it is true.
     */
    private boolean type = true;
    private InputMethodManager imm;
    /**
     * In this code it only feeds the counter label and the at-limit toast; nothing here cuts text
     * to this length.
     */
    private static final int MAX_TEXT_LENGTH = 200 ;
    private boolean mIsNightTheme;

    /**
     * The flag is set just before the watcher calls setText itself, so the nested change that call
     * causes is ignored; tmp_word holds the text saved before the latest user edit.
     */
    boolean resetText_word;
    int cursorPos_word;
    String tmp_word;

    boolean resetText_qq;
    int cursorPos_qq;
    String tmp_qq;

    /**
     * Each check tests a single character with matches(), so only the single-character classes
     * decide the result. For example, an emoji outside the Basic Multilingual Plane arrives as two
     * surrogate chars, and neither matches any class here.
     */
    Pattern pattern = Pattern.compile("^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|…|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$"); 

    /**
     * Must be called before the fragment's view is created, because onCreateView reads the count
     * it stores.
     */
    public static FeedBackInputFragment newInstance(int count){
        FEEDBACK_COUNT=count;
        return new FeedBackInputFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mIsNightTheme = VivaApplication.config.isNightMode();
        
        // These views belong to the host activity, not this layout, so the host must contain
        // me_header, me_right_red and me_title.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        red_right = (LinearLayout)getActivity().findViewById(R.id.me_right_red);
        red_right.setVisibility(View.VISIBLE);
        red_right.setOnClickListener(this);

        Button back_image = (Button) getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setText(R.string.setting_feedback_me);
        back_image.setVisibility(View.VISIBLE);

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback_input, null);
        line1 = (TextView)layout.findViewById(R.id.fragment_feedback_line1);
        line2 = (TextView)layout.findViewById(R.id.fragment_feedback_line2);
        question = (TextView) layout.findViewById(R.id.any_easy_questions);
        mWordsLabel = (TextView) layout.findViewById(R.id.words_label);
        editTextBg = (ImageView)layout.findViewById(R.id.feed_back_edit_text_bg);
        mWordsLabel.setText("0 / 200");
        mWordsEdit = (EditText) layout.findViewById(R.id.words_edit);
        int height = VivaApplication.config.getHeight();
        // The content field is set to 30% of the configured height, e.g. 1920 gives (int)576.0 =
        // 576 pixels.
        int wordHeight = (int)(height*0.3);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT , wordHeight);
        mWordsEdit.setLayoutParams(params);
        remain_qq = (EditText) layout.findViewById(R.id.fragment_feedback_input_remain_qq);
        remain_qq.setOnFocusChangeListener(this);
        remain_qq.setOnClickListener(this);
        remain_qq.addTextChangedListener(textWater_remain_qq);

        question.setOnClickListener(this);
        mWordsEdit.setOnClickListener(this);
        mWordsEdit.addTextChangedListener(textWater_mWordsEdit);
        mWordsEdit.setOnFocusChangeListener(this);
        // Any focus change here reaches onFocusChange, which calls requestInputContent whether or
        // not the field has focus, so the content underline starts highlighted even after focus is
        // cleared.
        mWordsEdit.requestFocus();
        mWordsEdit.clearFocus();
        // The submit view starts unselected when there is no text; the content watcher turns
        // selection on or off as text appears or goes away.
        if (mWordsEdit.getText() == null || "".equals(mWordsEdit.getText().toString())) {
            red_right.setSelected(false);
        }
        if (type) {
            // imm is needed later by success and onDestroyView to hide the keyboard. Because type
            // is true on each new instance, it is set whenever the view is created.
            imm = (InputMethodManager)mWordsEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        feedback_count_tv=(TextView)layout.findViewById(R.id.setting_feedback_input_count);
        feedfack_layout=(RelativeLayout)layout.findViewById(R.id.setting_feedback_input_count_layout);
        // The badge with the count appears only for a positive count; otherwise the layout's own
        // visibility is kept.
        if(FEEDBACK_COUNT>0){
            feedfack_layout.setVisibility(View.VISIBLE);
            feedback_count_tv.setText(""+FEEDBACK_COUNT);
        }
        look_all=(TextView)layout.findViewById(R.id.look_all);
        look_all.setOnClickListener(this);
        return layout;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                mWordsEdit.setText("");
                break;
            case R.id.words_edit:
                requestInputContent();
                break;
            case R.id.fragment_feedback_input_remain_qq:
                requestInputRemain();
                break;
            case R.id.any_easy_questions:
                VivaApplication.config.count = 1;
                HelperActivity.invoke(getActivity());
                break;
            case R.id.look_all://查看所有的评论
                // Swaps this form for the feedback list inside the settings frame, and clears the
                // keyboard toggle flag and the character tally.
                FeedBackFragment fBackFragment=FeedBackFragment.newInstance(false);
                AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(),fBackFragment, true);
                type = false;
                COUNT=0;
                break;
            case R.id.me_right_red://提交
                // While a submit is running, canSubmit is false and extra taps are ignored.
                if (canSubmit) {
                    // Empty text shows the null warning. Otherwise the length is checked after
                    // trimming, e.g. "  ab  " is not empty but trims to 2 characters, shows the
                    // too-short warning and starts no task.
                    if(!TextUtils.isEmpty(mWordsEdit.getText().toString())){
                        if(mWordsEdit.getText().toString().trim().length()<5){
                            UtilPopups.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
                        }else{
                            HttpTask task =new HttpTask();
                            // The task gets the trimmed text as its only parameter.
                            AppUtil.startTask(task, new String[]{mWordsEdit.getText().toString().trim()});
                        }
                    }else{
                        UtilPopups.instance().showTextToast(getActivity(), R.string.feed_input_null_to_warn);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void success(Result<Void> result){
        // The task may finish after the fragment is detached; with no activity, nothing is shown
        // or closed.
        if(getActivity() != null){
            imm.hideSoftInputFromWindow(mWordsEdit.getWindowToken(), 0);
            UtilPopups.instance().showTextToast(getActivity(), R.string.feedback_success);
            // Pops the back stack and then finishes the whole host activity, so a successful
            // submit leaves the feedback screens.
            getFragmentManager().popBackStack();
            getActivity().finish();
        }
    }

    public void fail(Result<Void> result){
        // canSubmit is reset and the button re-enabled before the activity check, so a later retry still
        // works if the fragment is detached.
        canSubmit = true;
        red_right.setClickable(true);
        if (getActivity() != null) {
            if (NetworkUtil.isNetConnected(getActivity())) {
                UtilPopups.instance().showTextToast(getActivity(), R.string.net_time_out);
            } else {
                UtilPopups.instance().showTextToast(getActivity(), R.string.not_net);
            }
        }
    }

    public void onDestroyView() {
        // Undoes what onCreateView and onResume did to the host: it hides the keyboard and the
        // header and shows TabHome again.
        imm.hideSoftInputFromWindow(mWordsEdit.getWindowToken(), 0);
        getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
        TabHome.show();
        if (red_right != null) {
            red_right.setVisibility(View.GONE);
        }
        super.onDestroyView();
    }
    /**
     * Submits feedback off the UI thread; the first param is the trimmed feedback text and the
     * contact field is read here. The canSubmit flag blocks a second submit while this one runs, and it
     * is set true again on success, on a generic failure, or when the loading dialog is dismissed.
     */
    class HttpTask extends AsyncTask<String, Void, Result<Void>> {
        LoadingDialogFragment dialog;
        /**
         * Read on the UI thread in onPreExecute, so doInBackground only uses a plain string and
         * never touches the view.
         */
        String constact;
        @Override
        protected void onPreExecute() {
            canSubmit = false;
            dialog = LoadingDialogFragment.getLoadingDialogInstance();
            dialog.show(getFragmentManager(), "loading");
            dialog.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
                public void onDismiss() {
                    canSubmit = true;
                }
            });

            constact = remain_qq.getText().toString();
        }
        @Override
        protected Result<Void> doInBackground(String... params) {
            final String content = params[0];
            // The returned Result comes back to onPostExecute on the UI thread; only its code is
            // checked.
            return new HttpHelper().CommitFeedBack(content,constact);
        }
        @Override
        protected void onPostExecute(Result<Void> result) {
            // The dialog is dismissed before the result code is checked, so it closes whatever the
            // outcome.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            // Code 0 is the only success path; every other code except -1401 goes to fail().
            if (result.getCode() == 0) {
                canSubmit = true;
                success(result);
            } else {

                // Code -1401 takes its own path: it shows the too-short warning or the no-network
                // toast, and it does not call fail(), so canSubmit and the submit button's clickable
                // state stay as they are.
                if (result.getCode() == -1401) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        UtilPopups.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
                    } else {
                        UtilPopups.instance().showTextToast(getActivity(), R.string.not_net);
                    }
                }
                else{
                    fail(result);
                }
            }
        }
    }

    /**
     * Watches the content field. beforeTextChanged saves the text, and onTextChanged rolls the
     * field back to that saved copy when the filter rejects an insert. It also updates the
     * placeholder image, the submit view's selected state, the tally and the counter label.
     */
    TextWatcher textWater_mWordsEdit = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!resetText_word) {
                // Only inserts of exactly two characters are filtered; single characters and
                // longer pastes pass without a check.
                if (count == 2) {
                    CharSequence input = s.subSequence(start, start + count);
                    int len = input.length();
                    for (int i = 0; i < len; i++) {
                        char c = input.charAt(i);
                        Matcher m = pattern.matcher(String.valueOf(c));
                        if (m.matches()) {
                            continue;
                        }
                        // resetText_word must be set before setText, or the nested callbacks would
                        // save the rejected text and check it again.
                        resetText_word = true;
                        mWordsEdit.setText(tmp_word);
                        mWordsEdit.invalidate();
                    }
                }
            } else {
                resetText_word = false;
            }

            // Any text hides the placeholder image and selects the submit view. When the text
            // reaches 200 characters or more, each further change shows the please-delete toast.
            if (s.length() > 0) {
                editTextBg.setVisibility(View.GONE);
                red_right.setSelected(true);
                if(s.length()>=MAX_TEXT_LENGTH){
                    UtilPopups.instance().showTextToast(getActivity(), R.string.wawo_please_del_same_content);
                }
            } else {
                editTextBg.setVisibility(View.VISIBLE);
                red_right.setSelected(false);
            }

            if(count==0){
                if(COUNT>0){
                    COUNT--;
                }
            }else{
                COUNT=COUNT+count;
            }
            // The label uses the field's real length, not COUNT; e.g. 37 characters gives "37 /
            // 200".
            mWordsLabel.setText(mWordsEdit.getText().length()+" / "+MAX_TEXT_LENGTH);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The text is saved only for user edits; during a rollback the saved copy is left
            // alone so it stays the restore point.
            if (!resetText_word) {
                cursorPos_word = mWordsEdit.getSelectionEnd();
                tmp_word = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Applies the same two-character filter and rollback to the contact field, with its own flag
     * and saved copy, but does not touch the label, placeholder or submit state.
     */
    TextWatcher textWater_remain_qq = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (!resetText_qq) {
                if (count == 2) {
                    CharSequence input = s.subSequence(start, start + count);
                    int len = input.length();
                    for (int i = 0; i < len; i++) {
                        char c = input.charAt(i);
                        Matcher m = pattern.matcher(String.valueOf(c));
                        if (m.matches()) {
                            continue;
                        }
                        resetText_qq = true;
                        remain_qq.setText(tmp_qq);
                        remain_qq.invalidate();
                    }
                }
            } else {
                resetText_qq = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (!resetText_qq) {
                cursorPos_qq = remain_qq.getSelectionEnd();
                tmp_qq = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.words_edit:
                requestInputContent();
                break;
            case R.id.fragment_feedback_input_remain_qq:
                requestInputRemain();
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the content underline in the accent color and sets the contact underline to the
     * muted color for the current theme; it also shows the placeholder image only while the
     * content field is empty.
     */
    private void requestInputContent() {
        if (mWordsEdit.getText().toString().length() > 0) {
            editTextBg.setVisibility(View.GONE);
        } else {
            editTextBg.setVisibility(View.VISIBLE);
        }
        line1.setBackgroundColor(Color.parseColor("#F03737"));
        if (mIsNightTheme) {
            line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
        } else {
            line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
        }
    }

    /**
     * Mirror of requestInputContent. It checks the content field, not the contact field, when
     * deciding whether to show the placeholder image.
     */
    private void requestInputRemain() {
        if (mWordsEdit.getText().toString().length() > 0) {
            editTextBg.setVisibility(View.GONE);
        } else {
            editTextBg.setVisibility(View.VISIBLE);
        }
        if (mIsNightTheme) {
            line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
        } else {
            line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
        }
        line2.setBackgroundColor(Color.parseColor("#F03737"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the tab bar each time the fragment resumes; onDestroyView shows it again.
        TabHome.hide();
    }
}
