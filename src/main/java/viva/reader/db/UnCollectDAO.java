/*
 * Declares operations to add, delete and look up uncollect records by a delect id.
 */
package viva.reader.db;

public interface UnCollectDAO {
	
	/***
	 * 添加一条取消收藏记录
	 */
	public boolean addUnCollect(String articleId ,String delectId ,String extraId);
	
	/**
	 * 删除一个
	 * @return
	 */
	public boolean deleteUnCollect(String delectId);
	
	public boolean selectUnCollect(String delectId);
	
}
