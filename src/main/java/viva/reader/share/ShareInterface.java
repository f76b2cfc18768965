/*
 * Declares codes for four share targets and one method sharing an article's title, content, link
 * and image.
 */
package viva.reader.share;

public interface ShareInterface {
	public static final int SHARE_TYPE_SINA_WB = 1;
	public static final int SHARE_TYPE_TENCENT_WB = 2;
	public static final int SHARE_TYPE_WX = 3;
	public static final int SHARE_TYPE_WX_FRIEND = 4;
	
	public String shareArticle(String title, String content, String webpageUrl, String imageUrl);
}
