/*
 * Single-method callback that passes one int height value to its implementer.
 */
package viva.reader.widget.IListener;

/**
 * @Description:View高度变化的监听接口
 */
public interface IHeightChangeListener {
	public void OnHeightChange(int height);
}
