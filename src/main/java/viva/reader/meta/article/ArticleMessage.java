/*
 * Holds an article's URL, a comment count kept as text, and the parsed NewsModel for that article
 * as a Serializable value object; the no-argument constructor leaves all three fields null.
 */
package viva.reader.meta.article;

import java.io.Serializable;

public class ArticleMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String articlUrl;
	/**
	 * Only set through setmCommentCount; neither constructor fills it.
	 */
	private String mCommentCount;
	private NewsModel modelMessage;
	
	public ArticleMessage(String articlUrl,NewsModel modelMessage) {
		this.articlUrl = articlUrl;
		this.modelMessage = modelMessage;
	}
	public ArticleMessage() {
	}
	
	
	public String getArticlUrl() {
		return articlUrl;
	}
	public void setArticlUrl(String articlUrl) {
		this.articlUrl = articlUrl;
	}
	public NewsModel getModelMessage() {
		return modelMessage;
	}
	public void setModelMessage(NewsModel modelMessage) {
		this.modelMessage = modelMessage;
	}
	public String getmCommentCount() {
		return mCommentCount;
	}
	public void setmCommentCount(String mCommentCount) {
		this.mCommentCount =  mCommentCount;
	}
}
