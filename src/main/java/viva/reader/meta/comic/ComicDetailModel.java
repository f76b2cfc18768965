/*
 * Parses a comic-detail response into one Comic record and its chapters. The constructor extracts
 * "data", and getData reads "comicInfo" and "chapterList" from it. The JSON holders are transient,
 * so serialization writes only comicInfo and chapterList.
 */
package viva.reader.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画详情
 */
public class ComicDetailModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private transient JSONArray jsArray;
	private transient JSONObject jsObj;
	private transient JSONObject jsData;
	private Comic comicInfo;
	private ArrayList<Chapter> chapterList;

	public ComicDetailModel(JSONObject jsonObject) {
		try {
			jsData = jsonObject.getJSONObject("data");
			if (jsData != null) {
				getData(jsData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Leaves comicInfo and chapterList null until the setters are called.
	 */
	public ComicDetailModel() {
	}

	/**
	 * Both containers are created before the try, so once a "data" object is found the getters
	 * return non-null values even if parsing fails midway.
	 */
	private void getData(JSONObject jsData) {
		comicInfo = new Comic();
		chapterList = new ArrayList<Chapter>();
		try {
			jsObj = jsData.getJSONObject("comicInfo");
			// The chapter array is fetched before comicInfo is filled, so a missing "chapterList"
			// leaves comicInfo as an empty Comic.
			jsArray = jsData.getJSONArray("chapterList");

			if (jsObj != null) {
				comicInfo.setId(jsObj.getString("id"));
				comicInfo.setLastTime(jsObj.getLong("lastTime"));
				comicInfo.setName(jsObj.getString("name"));
				comicInfo.setType(jsObj.getString("type"));
				comicInfo.setThemes(jsObj.getString("themes"));
				comicInfo.setAuthorName(jsObj.getString("authorName"));
				comicInfo.setIsEnd(jsObj.getInt("isEnd"));
				comicInfo.setDescription(jsObj.getString("description"));
				comicInfo.setCover(jsObj.getString("cover"));
				comicInfo.setIsNew(jsObj.getInt("isNew"));
			}
			if (jsArray != null) {
				// Chapters keep the array's order. A chapter with a missing field ends the loop,
				// and the chapters already added before it remain.
				for (int i = 0; i < jsArray.length(); i++) {
					Chapter chapter = new Chapter();
					chapter.setId(jsArray.getJSONObject(i).getString("id"));
					chapter.setName(jsArray.getJSONObject(i).getString("name"));
					chapter.setImageTotal(jsArray.getJSONObject(i).getInt("imageTotal"));
					chapter.setSeq(jsArray.getJSONObject(i).getInt("seq"));
					chapter.setIsNew(jsArray.getJSONObject(i).getInt("isNew"));
					chapterList.add(chapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Comic getComicInfo() {
		return comicInfo;
	}

	public ArrayList<Chapter> getChapterList() {
		return chapterList;
	}

	public void setComicInfo(Comic comicInfo) {
		this.comicInfo = comicInfo;
	}

	public void setChapterList(ArrayList<Chapter> chapterList) {
		this.chapterList = chapterList;
	}

}
