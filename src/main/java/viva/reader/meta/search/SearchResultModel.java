/*
 * Parses one search response into up to five category lists and works out how many rows of each a
 * list view should show. The constructor fills the lists in a fixed order (tags, magazines,
 * self-media, articles, galleries) and drops entries with an empty name or title. It records each
 * non-empty category's code 1 to 5 in resultList. It then fills resultMap with a capped row count
 * per code and footList with a flag per code, both derived from resultList. Subscriptions are
 * created through the application user and the logged-in user's id, so a login context must be
 * available.
 */
package viva.reader.meta.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

public class SearchResultModel {
	int type;
	ArrayList<Subscription> tagSearchs;
	ArrayList<Subscription>  magSearchs;
	ArrayList<Subscription>  selfMediaSearchs;
	ArrayList<SearchResultTwoModel> articlesSearchs;
	ArrayList<SearchResultTwoModel> gallerySearchs;
	/**
	 * Maps a category code to its row count: the full size, or 21 or 4 when the list is larger
	 * than the cap.
	 */
	HashMap<Integer,Integer> resultMap;
	/**
	 * Category codes of the non-empty lists, in parse order; footList holds one entry for each
	 * entry here.
	 */
	ArrayList<Integer> resultList;
	/**
	 * footList.get(i) is true when the category at resultList.get(i) was truncated.
	 */
	ArrayList<Boolean> footList;
	public SearchResultModel(JSONObject jsonObject, Context context) throws JSONException {
		this.setType(jsonObject.getInt("type"));
		resultMap = new HashMap<Integer, Integer>();
		resultList = new ArrayList<Integer>();
		footList = new ArrayList<Boolean>();
		if(jsonObject.getJSONArray("tagSearchs") != null){
			tagSearchs = new ArrayList<Subscription>();
			JSONArray tags = jsonObject.getJSONArray("tagSearchs");
			for(int i = 0; i < tags.length(); i ++){
				JSONObject jsonO = (JSONObject) tags.get(i);
				// Each entry becomes a Subscription from its id, its type, the logged-in user's id
				// and the raw JSON; it is kept only if that Subscription has a non-empty name.
				Subscription tagModel = VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(tags.getJSONObject(i).getInt("id"),tags.getJSONObject(i).getInt("type"), DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId(), jsonO);
				if(!TextUtils.isEmpty(tagModel.getName())){
					tagSearchs.add(tagModel);
				}
			}
			// A category code is listed only if at least one entry survived the name filter, so an
			// all-blank array adds nothing.
			if(tagSearchs.size() > 0){
				resultList.add(1);
			}
		}
		if(jsonObject.getJSONArray("magSearchs") != null){
			magSearchs = new ArrayList<Subscription>();
			JSONArray mags = jsonObject.getJSONArray("magSearchs");
			for(int i = 0; i < mags.length(); i ++){
				JSONObject jsonO = (JSONObject) mags.get(i);
				Subscription magModel =  VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(mags.getJSONObject(i).getInt("id"),mags.getJSONObject(i).getInt("type"), DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId(), jsonO);
				if(!TextUtils.isEmpty(magModel.getName())){
					magSearchs.add(magModel);
				}
			}
			if(magSearchs.size() > 0){
				resultList.add(2);
			}
		}
		if(jsonObject.getJSONArray("selfMediaSearchs") != null){
			selfMediaSearchs = new ArrayList<Subscription>();
			JSONArray mags = jsonObject.getJSONArray("selfMediaSearchs");
			for(int i = 0; i < mags.length(); i ++){
				JSONObject jsonO = (JSONObject) mags.get(i);
				Subscription magModel =  VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(mags.getJSONObject(i).getInt("id"),mags.getJSONObject(i).getInt("type"), DAOFactory.getUserDAO().getUser(Login.getLoginId(context)).getId(), jsonO);
				if(!TextUtils.isEmpty(magModel.getName())){
					selfMediaSearchs.add(magModel);
				}
			}
			if(selfMediaSearchs.size() > 0){
				resultList.add(3);
			}
		}
		if(jsonObject.getJSONArray("articleSearchs") != null){
			articlesSearchs = new ArrayList<SearchResultTwoModel>();
			JSONArray articles = jsonObject.getJSONArray("articleSearchs");
			for(int i = 0; i < articles.length(); i ++){
				// Articles and galleries are filtered on title rather than name.
				SearchResultTwoModel articleModel = new SearchResultTwoModel(articles.getJSONObject(i));
				if(!TextUtils.isEmpty(articleModel.getTitle())){
					articlesSearchs.add(articleModel);
				}
			}
			if(articlesSearchs.size() > 0){
				resultList.add(4);
			}
		}
		if(jsonObject.getJSONArray("gallerySearchs") != null){
			gallerySearchs = new ArrayList<SearchResultTwoModel>();
			JSONArray gallerys = jsonObject.getJSONArray("gallerySearchs");
			for(int i = 0; i < gallerys.length(); i ++){
				SearchResultTwoModel galleryModel = new SearchResultTwoModel(gallerys.getJSONObject(i));
				if(!TextUtils.isEmpty(galleryModel.getTitle())){
					gallerySearchs.add(galleryModel);
				}
			}
			if(gallerySearchs.size() > 0){
				resultList.add(5);
			}
		}
		// With exactly one category the cap is 20: 35 articles give resultMap 4→21 and footList
		// [true], while 12 give 4→12 and [false].
		if(resultList.size() == 1){
			switch (resultList.get(0)) {
			case 1:
				if(tagSearchs.size() > 20){
					getResultMap().put(1, 21);
					footList.add(true);
				}else{
					getResultMap().put(1, tagSearchs.size());
					footList.add(false);
				}
				break;
			case 2:
				if(magSearchs.size() > 20){
					getResultMap().put(2, 21);
					footList.add(true);
				}else{
					getResultMap().put(2, magSearchs.size());
					footList.add(false);
				}
				break;
			case 3:
				if(selfMediaSearchs.size() > 20){
					getResultMap().put(3, 21);
					footList.add(true);
				}else{
					getResultMap().put(3, selfMediaSearchs.size());
					footList.add(false);
				}
				break;
			case 4:
				if(articlesSearchs.size() > 20){
					getResultMap().put(4, 21);
					footList.add(true);
				}else{
					getResultMap().put(4, articlesSearchs.size());
					footList.add(false);
				}
				break;
			case 5:
				if(gallerySearchs.size() > 20){
					getResultMap().put(5, 21);
					footList.add(true);
				}else{
					getResultMap().put(5, gallerySearchs.size());
					footList.add(false);
				}
				break;
			}
		}else if(resultList.size() > 1){
			for(int i: resultList){
				switch (i) {
				case 1:
					if(tagSearchs.size() > 3){
						getResultMap().put(1, 4);
						footList.add(true);
					}else{
						getResultMap().put(1, tagSearchs.size());
						footList.add(false);
					}
					break;
				case 2:
					if(magSearchs.size() > 3){
						getResultMap().put(2, 4);
						footList.add(true);
					}else{
						getResultMap().put(2, magSearchs.size());
						footList.add(false);
					}
					break;
				case 3:
					if(selfMediaSearchs.size() > 3){
						getResultMap().put(3, 4);
						footList.add(true);
					}else{
						getResultMap().put(3, selfMediaSearchs.size());
						footList.add(false);
					}
					break;
				case 4:
					if(articlesSearchs.size() > 3){
						getResultMap().put(4, 4);
						footList.add(true);
					}else{
						getResultMap().put(4, articlesSearchs.size());
						footList.add(false);
					}
					break;
				case 5:
					if(gallerySearchs.size() > 3){
						getResultMap().put(5, 4);
						footList.add(true);
					}else{
						getResultMap().put(5, gallerySearchs.size());
						footList.add(false);
					}
					break;
				}
			}
		}
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public ArrayList<Subscription> getTagSearchs() {
		return tagSearchs;
	}
	public void setTagSearchs(ArrayList<Subscription> tagSearchs) {
		this.tagSearchs = tagSearchs;
	}
	public ArrayList<Subscription> getMagSearchs() {
		return magSearchs;
	}
	public void setMagSearchs(ArrayList<Subscription> magSearchs) {
		this.magSearchs = magSearchs;
	}
	public ArrayList<SearchResultTwoModel> getArticlesSearchs() {
		return articlesSearchs;
	}
	public void setArticlesSearchs(ArrayList<SearchResultTwoModel> articlesSearchs) {
		this.articlesSearchs = articlesSearchs;
	}
	public ArrayList<SearchResultTwoModel> getGallerySearchs() {
		return gallerySearchs;
	}
	public void setGallerySearchs(ArrayList<SearchResultTwoModel> gallerySearchs) {
		this.gallerySearchs = gallerySearchs;
	}
	public HashMap<Integer,Integer> getResultMap() {
		return resultMap;
	}
	public void setResultMap(HashMap<Integer,Integer> resultMap) {
		this.resultMap = resultMap;
	}
	public ArrayList<Integer> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<Integer> resultList) {
		this.resultList = resultList;
	}
	public ArrayList<Boolean> getFootList() {
		return footList;
	}
	public void setFootList(ArrayList<Boolean> footList) {
		this.footList = footList;
	}
	public ArrayList<Subscription> getSelfMediaSearchs() {
		return selfMediaSearchs;
	}
	public void setSelfMediaSearchs(ArrayList<Subscription> selfMediaSearchs) {
		this.selfMediaSearchs = selfMediaSearchs;
	}
	
}
