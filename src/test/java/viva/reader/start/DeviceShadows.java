package viva.reader.start;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/** Shadows that make Robolectric's device behave as a device does where the app relies on it; robolectric.properties names them. */
public class DeviceShadows {

	/** As on a device, "/download" is a folder of the external storage (Robolectric would take it as the machine's root's). */
	@Implements(Environment.class)
	public static class PublicDirectory extends ShadowEnvironment {
		/**
		 * On a device the type is a folder under external storage, and null gives the storage
		 * root. File joins even a type that starts with "/", as in "/download".
		 */
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			return type == null ? Environment.getExternalStorageDirectory() : new File(Environment.getExternalStorageDirectory(), type);
		}
	}
}
