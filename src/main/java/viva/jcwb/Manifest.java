package viva.jcwb;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Generated from the manifest, so change the permissions there rather than here.
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE = "viva.jcwb.permission.JPUSH_MESSAGE";
		public static final String MIPUSH_RECEIVE = "viva.jcwb.permission.MIPUSH_RECEIVE";
	}
}
