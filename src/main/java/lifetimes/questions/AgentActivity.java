/*
 * Hosts one fragment container and picks its first fragment from an integer "type" extra, which
 * invoke sets when it launches the activity. addQuestion swaps in the question-adding fragment.
 * back also handles the hardware back key: it pops the fragment back stack first, and only when
 * the stack is empty does it use a two-second double-press check to finish.
 */
package lifetimes.questions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import viva.jcwb.R;

public class AgentActivity extends FragmentActivity {
    public static final int TYPE_QUESTION = 0;
    public static final int TYPE_QUESTION_ADD = 1;

    protected static final String TAG = AgentActivity.class.getName();

    private Context mContext;
    private long backTime;

    /**
     * Starts this activity with the type stored under the key that onCreate reads, then applies
     * the enter and exit animations to that transition.
     */
    public static void invoke(Activity activity, int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(activity, AgentActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_agent);
        // When the extra is missing, the type falls back to TYPE_QUESTION, so the question list is
        // shown.
        int type = getIntent().getIntExtra("type", TYPE_QUESTION);
        final String title = getString(R.string.app_name);
        Fragment fragment = null;
        switch (type) {
            case TYPE_QUESTION:
                fragment = QuestionListFragment.newInstance();
                getString(R.string.lifetime_tab3);
                break;
            default:
                break;

        }
        FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.main_fragment, false);
    }

    public void addQuestion(View v) {
        Fragment fragment = QuestionAddFragment.newInstance();
        FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment, R.id.main_fragment, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    public void back(View view) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            // Pops the newest entry by its id; the inclusive flag removes that entry itself as
            // well.
            fm.popBackStack(fm.getBackStackEntryAt(count - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Example: a second press 1500 ms after the first finishes the activity, while at 2500
            // ms the toast shows again and the window restarts.
            if (System.currentTimeMillis() - backTime < 2000) {
                finish();
            } else {
                backTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.quit_message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
