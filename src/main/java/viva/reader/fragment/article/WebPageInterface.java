/*
 * Four integer constants, 1 to 4, naming web page load states: default, loading, finished and
 * error.
 */
package viva.reader.fragment.article;

public interface WebPageInterface {

	public static final int PAGE_STATE_DEFAULT = 1;
	public static final int PAGE_STATE_LOADING = 2;
	public static final int PAGE_STATE_FINISH = 3;
	public static final int PAGE_STATE_ERROR = 4;
}
