package viva.reader.db;

import java.util.List;

import android.content.Context;

/**
 * Collect/uncollect actions of the current user not yet sent to the server (table viva_collect),
 * one row an article, read back in the server's detail form "type-id=0|1=tagid".
 */
public interface CollectDAO {

	/**
	 * ifcollected true is stored as action 0 and false as 1. A later call for the same article
	 * replaces the earlier pending one.
	 */
	public boolean addCollect(String articleId, String stypeId, Context context, boolean ifcollected, String tagId);

	/** articleId null: all rows of the current user. */
	public boolean deleteCollect(String articleId, Context context);

	/** articleId null: all rows of the current user. */
	public List<String> getCollect(Context context, String articleId);

	/** Copies the collections of a 4.x database file into the table; true also when there are none. */
	public boolean synCollectFrom4X(String oldDbPath);
}
