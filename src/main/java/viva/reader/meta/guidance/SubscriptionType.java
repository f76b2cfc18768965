/*
 * Shared integer constants for subscription result codes and subscription kinds. Some result codes
 * repeat the same value, for example 1 for SUB_SUCCESS, UN_SUB_SUCCESS and UN_SUB_AT_LEAST, so
 * callers must know which operation produced a code.
 */
package viva.reader.meta.guidance;

public class SubscriptionType {

	public static final int AT_LEAST = 0;
	public static final int SUB_SUCCESS = 1;
	public static final int SUB_FAIL = 2;
	public static final int SUB_OUT_OF_COUNT = 3;
	public static final int SUB_LESS_OF_LIMIT = 4;
	public static final int UN_SUB_SUCCESS = 1;
	public static final int UN_SUB_FAIL = 2;
	public static final int UN_SUB_AT_LEAST = 1;
	
	
	 public static final int TYPE_VIVA=-1;
	 public static final int TYPE_INTEREST=1;
	 public static final int TYPE_PERSON = 8;
	 public static final int TYPE_MAG = 2;
	 public static final int TYPE_MEDIA = 10;
}
