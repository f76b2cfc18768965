/*
 * Callbacks that a magazine page's script calls, each taking one string.
 */
package viva.reader.magazine;

/** 杂志页面JS接口 */
public interface JsInterface {

	void actionPopPictures(String articleId);

	/**跳转到其他页面*/
	void actionForwardPage(String articleId);

	void call(String msg);
}
