/*
 * Shared contract for a parsed article detail, news or gallery, exposing related latest and
 * hottest lists, hot count, identity and magazine links; getCategory returns one of the two
 * constants below.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.List;

public interface ArticleMoreMetaInterface extends Serializable{
	public static final int CATEGORY_NEWS = 1;
	public static final int CATEGORY_GALLERY = 2;

	public List<?> getRelativeLatest();
	public List<?> getRelativeHotest();
	
	public String getPriurl();
	public int getHot();
	public void setHot(int hot);
	
	public String getId();
	public String getType();
	public int getCategory();

	public List<NewMeta_Mag> getRelativeMag();
	public NewMeta_Brand_Mag getNewMeta_Brand_Mag();
	public int getMagType();
}
