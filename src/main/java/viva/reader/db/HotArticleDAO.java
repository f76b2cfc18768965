package viva.reader.db;

import java.util.ArrayList;

import android.content.Context;

import viva.reader.meta.topic.TopicBlock;

/**
 * The hot articles kept for the current user (tables viva_topicblock and viva_hotarticle).
 */
public interface HotArticleDAO {

	public boolean addHotArticle(TopicBlock mTopicBlock, Context context);

	public boolean updataHotArticleStatus(int id, Context context);

	public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> mTopicBlocks, Context context, int loadmore, int startload);

	public boolean checkHotArticle(int id, Context context);

	public boolean updataHotArticleReadStatus(Context context);
}
