package viva.reader.meta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

/**
 * The push tags the app sends with the push switch on (PushSet, the JPush stand-in): the tag list is sent
 * once per tag in first-seen order, and one malformed tag drops the whole request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushSetTest {

	@Test
	public void tagsSentOnceInOrderAndMalformedListDropped() {
		// SENT is static and outlives a single test, so counts are taken relative to its size now,
		// never from zero.
		int sent = JPushInterface.SENT.size();
		PushSet.getInstance().setTags(RuntimeEnvironment.getApplication(), "jcwb,news,jcwb");
		// setTags sends on the main looper; without idle() SENT would not have grown yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent + 1, JPushInterface.SENT.size());
		assertEquals("tags [jcwb, news]", JPushInterface.SENT.get(sent));

		PushSet.getInstance().setTags(RuntimeEnvironment.getApplication(), "jcwb,bad tag");
		shadowOf(Looper.getMainLooper()).idle();
		// Still sent + 1: the space in "bad tag" drops the whole list, the valid "jcwb" included.
		assertEquals(sent + 1, JPushInterface.SENT.size());
	}
}
