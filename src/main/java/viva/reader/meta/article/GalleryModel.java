/*
 * Parses a gallery detail response: the header via GalleryMeta, the pictures from "items", and the
 * related latest and hottest galleries from "newestList" and "hotestList". The
 * ArticleMoreMetaInterface getters delegate identity, hot count and priurl to the header, and the
 * magazine members return null or 0.
 */
package viva.reader.meta.article;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryModel implements ArticleMoreMetaInterface {

	private static final long serialVersionUID = -749208126835888216L;

	private GalleryMeta galleryData;
	private GalleryList galleryList;
	
	private List<GalleryMeta> relativeLatest;
	private List<GalleryMeta> relativeHotest;
	
	public GalleryModel(JSONObject jObj) {
		try {
			galleryData = new GalleryMeta(jObj);
			// Fields are set in order, so a JSONException partway leaves later fields null; a
			// missing "hotestList" still keeps the header, pictures and latest list.
			galleryList = new GalleryList(jObj.getJSONArray("items"));
			
			relativeLatest = new GalleryRelativeList(jObj.getJSONArray("newestList"));
			relativeHotest = new GalleryRelativeList(jObj.getJSONArray("hotestList"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	public GalleryMeta getGalleryData() {
		return galleryData;
	}
	public GalleryList getGalleryList() {
		return galleryList;
	}
	public void setGalleryList(GalleryList galleryList) {
		this.galleryList = galleryList;
	}
	
	
	@Override
	public List<GalleryMeta> getRelativeLatest() {
		return relativeLatest; 
	}
	@Override
	public List<GalleryMeta> getRelativeHotest() {
		return relativeHotest;
	}
	@Override
	public String getPriurl() {
		return galleryData.getPriurl();
	}
	@Override
	public int getHot() {
		return galleryData.getHot();
	}
	@Override
	public void setHot(int hot) {
		galleryData.setHot(hot);
	}
	@Override
	public String getId() {
		return galleryData.getId();
	}
	@Override
	public String getType() {
		return galleryData.getType();
	}
	@Override
	public int getCategory() {
		return CATEGORY_GALLERY;
	}
	@Override
	public List<NewMeta_Mag> getRelativeMag() {
		
		// Galleries carry no magazine links, so both magazine accessors return null and getMagType
		// returns 0.
		return null;
	}
	@Override
	public NewMeta_Brand_Mag getNewMeta_Brand_Mag() {
		
		return null;
	}
	@Override
	public int getMagType() {
		
		return 0;
	}
	
}
