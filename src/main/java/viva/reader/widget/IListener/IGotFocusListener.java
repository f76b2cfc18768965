/*
 * Single-method callback that hands an int position to its implementer.
 */
package viva.reader.widget.IListener;

/**
 * @Description:获得焦点时回调其位置
 */
public interface IGotFocusListener {
	public void OnGotFocusListener(int position);
}
