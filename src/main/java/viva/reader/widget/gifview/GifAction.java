package viva.reader.widget.gifview;

/**
 * Reports whether a frame was decoded successfully and which frame.
 */
public interface GifAction {
	/**
	 * 载入状态
	 * @param isSuccess 是否载入成功
	 * @param frameIndex 载入帧的信息
	 */
	public void parseOk(boolean isSuccess, int frameIndex);
}
