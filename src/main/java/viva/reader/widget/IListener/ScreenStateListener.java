/*
 * Three no-argument hooks the implementer handles: screen off, screen on and user present.
 */
package viva.reader.widget.IListener;

public interface ScreenStateListener
{
	public void onScreenOff();
	public void onScreenOn();
	public void onUserPresent();
}
