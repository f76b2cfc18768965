package viva.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;

import standin.Store;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.start.Drive;

/**
 * The app's database as the screens use it, through DAOFactory and the content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DAOFactoryTest {

	/**
	 * My collections: a change is kept per article (the last one counts) until MyCollectionFragment sends the
	 * pending ones to collect.json; then they are gone. Other users' rows are not touched.
	 */
	@Test
	public void collectionsWaitUntilSent() {
		// submitCollect below needs the server to post to.
		Drive.startServer();
		Context app = Drive.app();
		CollectDAO dao = DAOFactory.getCollectDAO();
		loginAs(app, 42);
		assertTrue(dao.addCollect("500", "1", app, true, "7"));
		loginAs(app, 5);
		assertTrue(dao.addCollect("100", "1", app, true, "7"));
		assertTrue(dao.addCollect("100", "1", app, false, "7"));
		assertTrue(dao.addCollect("200", "3", app, true, "8"));
		List<String> pending = dao.getCollect(app, null);
		// Each entry reads second argument, dash, first argument, the flag, then the last
		// argument; true gives 0 and false 1, so article 100's later false replaced its true.
		assertEquals(Arrays.asList("1-100=1=7", "3-200=0=8"), pending);

		MyCollectionFragment.submitCollect(app);
		assertTrue(dao.getCollect(app, null).isEmpty());
		// The server keeps what was sent per user id, here 5; the cancelled article is not among
		// it.
		Map<String, JsonElement> server = Store.get().map("collect.5");
		assertTrue(server.containsKey("3-200"));
		assertFalse(server.containsKey("1-100"));
		// Only user 5's entries were sent, so user 42's row stays pending.
		loginAs(app, 42);
		assertEquals(Arrays.asList("1-500=0=7"), dao.getCollect(app, null));
	}

	/** The contribution screen's cache: nothing at first, then the stored figures, then the updated ones. */
	@Test
	public void contributionIsCachedPerUser() {
		Context app = Drive.app();
		ContributeDAO dao = DAOFactory.getContributeDAO();
		loginAs(app, 5);
		assertNull(dao.getContributeModel(app));
		MyContributeModel m = new MyContributeModel();
		m.setReadCount(3);
		m.setTotelContr(30);
		dao.addContribute(m, app);
		assertEquals(30, dao.getContributeModel(app).getTotelContr());
		m.setTotelContr(45);
		dao.updataContribute(m, app);
		assertEquals(45, dao.getContributeModel(app).getTotelContr());
		assertEquals(3, dao.getContributeModel(app).getReadCount());
		// The cache is kept per user, so another user finds nothing.
		loginAs(app, 6);
		assertNull(dao.getContributeModel(app));
	}

	private static void loginAs(Context app, int uid) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastId", uid).commit();
	}
}
