/*
 * Parses a news article detail from a JSON object into a NewsMeta header, the related latest and
 * hottest NewsMeta lists, and a brand record with its magazine list. The constructor reads header
 * fields with strict get* calls in a fixed order, passes the two related arrays to
 * parseRelativeNews, then "brandInfo" to parseRelativeNewBrand, which fills the magazine list
 * through parseRelativeMag. All containers are created before parsing, so the getters never return
 * null even when the JSON is incomplete.
 */
package viva.reader.meta.article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel implements ArticleMoreMetaInterface {
	private static final long serialVersionUID = 433976021362105472L;
	private NewsMeta newsMeta;
	private NewMeta_Brand_Mag newMag;
	private List<NewsMeta> relativeLatestNews;
	private List<NewsMeta> relativeHotestNews;
	private List<NewMeta_Mag> relativeMagNews;
	
	public NewsModel(JSONObject json) {
		newsMeta = new NewsMeta();
		newMag = new NewMeta_Brand_Mag();
		relativeLatestNews = new ArrayList<NewsMeta>(3);
		relativeHotestNews = new ArrayList<NewsMeta>(3);
		relativeMagNews =  new ArrayList<NewMeta_Mag>(3);
		try {
			// Every key here is required; the first missing or mistyped one throws and skips all
			// later reads, so a missing "magType" leaves magType, shareUrl and the brand data
			// unset while the related lists are already filled.
			newsMeta.setId(json.getString("id"));
			newsMeta.setType(json.getString("type"));
			newsMeta.setTitle(json.getString("title"));
			newsMeta.setTime(json.getLong("time"));
			newsMeta.setUrl(json.getString("url"));
			newsMeta.setPriurl(json.getString("priurl"));
			newsMeta.setHot(json.getInt("hot"));
			newsMeta.setCommentCount(json.getInt("commentCount"));
			parseRelativeNews(json.getJSONArray("newestList"), relativeLatestNews);
			parseRelativeNews(json.getJSONArray("hotestList"), relativeHotestNews);
			newsMeta.setMagType(json.getInt("magType"));
			newsMeta.setShareUrl(json.getString("shareUrl"));
			
			// Brand parsing catches its own JSONException, so bad content inside "brandInfo" does
			// not affect fields read before it; a missing "brandInfo" key itself throws in this
			// constructor.
			parseRelativeNewBrand(json.getJSONObject("brandInfo"),newMag);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one NewsMeta per array element to the given list; only "img" is optional and becomes
	 * an empty string when absent.
	 */
	private void parseRelativeNews(JSONArray jArray, List<NewsMeta> newsList) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			NewsMeta newsMeta = new NewsMeta();
			JSONObject json = jArray.getJSONObject(i);
			newsMeta.setId(json.getString("id"));
			newsMeta.setType(json.getString("type"));
			newsMeta.setTitle(json.getString("title"));
			newsMeta.setTime(json.getLong("time"));
			newsMeta.setUrl(json.getString("url"));
			newsMeta.setPriurl(json.getString("priurl"));
			newsMeta.setHot(json.getInt("hot"));
			newsMeta.setCommentCount(json.getInt("commentCount"));
			newsMeta.setImg(json.optString("img"));
			newsList.add(newsMeta);
		}
	}
	
	private void parseRelativeNewBrand(JSONObject jObject,
			NewMeta_Brand_Mag newMeta_Brand_Mag) {
		
		try {
			newMeta_Brand_Mag.setId(jObject.getString("id"));
			newMeta_Brand_Mag.setName(jObject.getString("name"));
			newMeta_Brand_Mag.setIconUrl(jObject.getString("type"));
			// Magazines are appended to the relativeMagNews field, not to the brand object, so
			// getRelativeMag returns them while the brand holds only the three values set above.
			parseRelativeMag(jObject.getJSONArray("magList"), relativeMagNews);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseRelativeMag(JSONArray jArray, List<NewMeta_Mag> magList) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			NewMeta_Mag magsmeta = new NewMeta_Mag();
			JSONObject json = jArray.getJSONObject(i);
			magsmeta.setId(json.getString("id"));
			magsmeta.setCaption(json.getString("caption"));
			magsmeta.setImg(json.getString("img"));
			magsmeta.setDownType(json.getString("downType"));
			// The JSON key "url" is stored as the magazine's list URL.
			magsmeta.setListUrl(json.getString("url"));
			magList.add(magsmeta);
		}
	}
	
	public NewsMeta getNewsMeta() {
		return newsMeta;
	}

	public List<NewsMeta> getRelativeLatestNews() {
		return relativeLatestNews;
	}

	public List<NewsMeta> getRelativeHotestNews() {
		return relativeHotestNews;
	}

	public List<NewMeta_Mag> getRelativeMagsNews() {
		return relativeMagNews;
	}

	@Override
	public String getPriurl() {
		return newsMeta.getPriurl();
	}

	@Override
	public int getHot() {
		return newsMeta.getHot();
	}
	

	@Override
	public List<NewsMeta> getRelativeLatest() {
		return relativeLatestNews;
	}

	@Override
	public List<NewsMeta> getRelativeHotest() {
		return relativeHotestNews;
	}

	@Override
	public void setHot(int hot) {
		newsMeta.setHot(hot);
	}

	@Override
	public String getId() {
		return newsMeta.getId();
	}

	@Override
	public String getType() {
		return newsMeta.getType();
	}

	@Override
	public int getCategory() {
		return CATEGORY_NEWS;
	}

	@Override
	public List<NewMeta_Mag> getRelativeMag() {
		return relativeMagNews;
	}

	@Override
	public NewMeta_Brand_Mag getNewMeta_Brand_Mag() {
		return newMag;
	}

	@Override
	public int getMagType() {
		return newsMeta.getMagType();
	}
	
	
}
