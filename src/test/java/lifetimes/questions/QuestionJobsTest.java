package lifetimes.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.HttpsTunnel;
import standin.Store;
import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.start.Drive;

/**
 * The medical Q&A tab against the stand-in server: the list of my and the others' questions, a
 * question's details, asking one; and what the tab does when the back end can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	private final Drive drive = new Drive();

	@Before
	public void setUp() {
		Drive.startServer();
		// every test starts from the server's own questions (two answered ones of other users)
		List<JsonObject> qs = Store.get().list("questions");
		synchronized (qs) {
			qs.clear();
			for (JsonElement e : Store.get().arr("questions")) {
				qs.add(e.getAsJsonObject().deepCopy());
			}
		}
	}

	/** Mine (none yet, with its hint) above the others'; a pull on the list loads it again. */
	@Test
	public void listsMineAndOthers() {
		startQa();
		waitFor("头晕的检查");
		List<String> texts = Drive.texts();
		assertTrue(texts.toString(), texts.contains("您尚未咨询过，点击提问咨询专家"));
		assertFalse(texts.contains("暂无其他咨询"));
		assertTrue(texts.indexOf("我的提问") < texts.indexOf("其他咨询"));
		assertTrue(texts.indexOf("其他咨询") < texts.indexOf("失眠调理"));
		assertTrue(texts.contains("建议先测量血压并做血常规检查，如持续不适请及时就医。"));

		JsonObject other = Store.get().arr("questions").get(1).getAsJsonObject().deepCopy();
		other.addProperty("id", 77);
		other.addProperty("eqs", "");
		other.addProperty("question", "饭后胃胀怎么办？");
		other.addProperty("solution", "");
		Store.get().list("questions").add(other);
		pull(view(R.id.swipe_container));
		waitFor("饭后胃胀怎么办？");
		assertTrue(Drive.texts().contains("暂无回复"));
	}

	/** A question opened from the list shows every field, empty ones as "无", and its reply. */
	@Test
	public void opensQuestion() {
		startQa();
		waitFor("头晕的检查");
		drive.tap("头晕的检查");
		List<String> texts = Drive.texts();
		assertTrue(texts.toString(), texts.contains("王先生"));
		assertTrue(texts.contains("头晕需要做哪些检查？"));
		assertTrue(texts.contains("建议先测量血压并做血常规检查，如持续不适请及时就医。"));
		assertTrue(texts.contains("45"));
		assertTrue(texts.contains("高血压"));
		assertTrue(texts.contains("无"));
		assertFalse(texts.contains("其他咨询"));
		drive.tap("返回");
		waitFor("其他咨询");
	}

	/** The form refuses a missing age, sends a full one (over HTTPS), and the question comes back listed as mine. */
	@Test
	public void asksQuestion() {
		HttpsTunnel.TUNNELLED.clear();
		startQa();
		waitFor("其他咨询");
		drive.tap("提问");
		type(R.id.q_sick, "咳嗽一周");
		type(R.id.q_content, "咳嗽一周怎么办？");
		type(R.id.q_name, "张三");
		type(R.id.q_phone, "13900000000");
		tap(R.id.q_gender_male);
		tap(R.id.q_hospital_no);
		drive.tap("提交");
		assertEquals(Drive.app().getString(R.string.error_question), ShadowToast.getTextOfLatestToast());
		drive.idle(0);
		assertEquals(2, Store.get().list("questions").size());

		type(R.id.q_age, "28");
		drive.tap("提交");
		waitForToast("问题提交成功，您将在3个工作日内获得回复");
		assertTrue(HttpsTunnel.TUNNELLED.contains("203.0.113.10:443"));
		waitFor("其他咨询");
		List<String> texts = Drive.texts();
		assertTrue(texts.toString(), texts.indexOf("我的提问") < texts.indexOf("咳嗽一周怎么办？"));
		assertTrue(texts.indexOf("咳嗽一周怎么办？") < texts.indexOf("其他咨询"));
		assertFalse(texts.contains("您尚未咨询过，点击提问咨询专家"));

		drive.tap("咳嗽一周怎么办？");
		assertTrue(Drive.texts().contains("等待回复"));
		assertTrue(Drive.texts().contains("28"));
		ImageView icon = (ImageView) view(R.id.question_icon);
		assertEquals(R.drawable.male, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** No back end: the list says so instead of crashing, and a question sent is reported as failed. */
	@Test
	public void backEndDown() throws Exception {
		int port = Drive.startServer();
		drive.startHome();
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			drive.tap("问答");
			waitForToast(Drive.app().getString(R.string.network_not_available));
			assertTrue(Drive.texts().contains("您尚未咨询过，点击提问咨询专家"));

			drive.tap("提问");
			type(R.id.q_age, "28");
			type(R.id.q_sick, "咳嗽一周");
			type(R.id.q_name, "张三");
			type(R.id.q_phone, "13900000000");
			drive.tap("提交");
			waitForToast("提交失败");
			assertTrue(view(R.id.question_finish).isShown());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.setProperty("https.proxyPort", String.valueOf(port));
		}
	}

	/** The program's start, then TabHome's tab 1, the Q&A tab. */
	private void startQa() {
		drive.startHome();
		drive.tap("问答");
	}

	/** A view of the Q&A tab (TabHome keeps each tab's activity in an id namespace of its own). */
	private View view(int id) {
		return ((TabHome) drive.front()).getLocalActivityManager().getCurrentActivity().findViewById(id);
	}

	private void type(int id, String text) {
		EditText field = (EditText) view(id);
		field.requestFocus();
		field.setText(text);
		drive.settle();
	}

	private void tap(int id) {
		view(id).performClick();
		drive.settle();
	}

	/** A finger pulled down the list from its top, as far as the refresh needs. */
	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
	}

	/** The requests run on plain threads: runs the looper until the text shows. */
	private void waitFor(String text) {
		long until = System.currentTimeMillis() + 15000;
		while (!Drive.texts().contains(text)) {
			assertTrue("no \"" + text + "\" in " + Drive.texts(), System.currentTimeMillis() < until);
			drive.idle(0);
		}
	}

	private void waitForToast(String text) {
		long until = System.currentTimeMillis() + 15000;
		while (!text.equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("no toast \"" + text + "\"", System.currentTimeMillis() < until);
			drive.idle(0);
		}
	}
}
