package viva.reader.magazine;

/** Told by TaskThread, on the UI thread, where the page it loaded lies (null when it failed). */
public interface OnPageLoadFinishedListener {

	void onLoadFinished(String path);
}
