package viva.reader.home;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabHost.TabSpec keep tabs in lists of their own: getTabHost()
 * hands out a new TabHost that is not the one in the layout, and addTab starts no tab activity. TabHome (a TabActivity
 * whose tabs are activities started through its LocalActivityManager) needs the framework's code, so these shadows,
 * named in robolectric.properties, let the real methods run.
 */
public class RealTabShadows {

	/**
	 * Robolectric's own TabActivity shadow would hand out a detached TabHost, so this one routes
	 * both getters to TabActivity's real code.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
		@RealObject
		private TabActivity realTabActivity;

		@Implementation
		protected TabHost getTabHost() {
			// @Direct runs TabActivity's own method and skips this shadow, so it returns the
			// TabHost in the layout; calling realTabActivity.getTabHost() here would re-enter this
			// method.
			return reflector(TabActivityReflector.class, realTabActivity).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, realTabActivity).getTabWidget();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	/**
	 * Empty on purpose: it replaces Robolectric's TabHost shadow so the real addTab runs and
	 * starts the tab activity.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	/** SDK 35's ActivityThread asks this with its system context, which is null under Robolectric (LocalActivityManager). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False lets the tab's activity start without the null system context ever being read.
			return false;
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** Robolectric's ShadowActivity answers getParent() from a field of its own that nothing sets for a tab's activity. */
	@Implements(Activity.class)
	public static class TabChildShadow extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Activity's own mParent, which is filled for a tab's activity; top-level activities
			// leave it null and keep ShadowActivity's answer.
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			return parent != null ? parent : super.getParent();
		}
	}
}
