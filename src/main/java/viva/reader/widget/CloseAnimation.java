/*
 * Abstract base whose menu-closing hook does nothing unless a subclass overrides it.
 */
package viva.reader.widget;

/**
 *关闭动画
 */
abstract class CloseAnimation {
	public void closeMenuAnimation(){};
}
