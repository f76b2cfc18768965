/*
 * Builds the list of favourited item URLs by merging the server's collection with locally stored
 * collect and cancel records. Each server block found is appended to the shared
 * VivaApplication.listAll, and every entry there contributes its first item's URL. Local records
 * then add or remove keys by their flag. Returns null when the server result, its data, listAll or
 * the block list is missing.
 */
package viva.reader.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class CollectionUtil {

	public static List<String> checkIsCollection(Context mContext){
		return checkIsCollection(mContext,true);
	}
	public static List<String> checkIsCollection(Context mContext,boolean isHttp){
		List<String> listCompare =new ArrayList<String>();
		Result<TopicInfo> result= new HttpHelper().getMyCollectionTwo(null, true,isHttp,MyCollectionFragment.startCount,MyCollectionFragment.endCount);
		if(result==null||result.getData()==null){
			return null;
		}

		List<TopicBlock> list = result.getData().getTopicBlockList();
		if(VivaApplication.listAll==null)
			return null;
		// Appends to the shared list, so entries from earlier calls also feed listCompare.
		if(list != null)
			VivaApplication.listAll.addAll(list);
		CollectDAO cdao = DAOFactory.getCollectDAO();
		List<String> mySavList = cdao.getCollect(mContext,null);
		if(list != null){
			for (int i = 0; i < VivaApplication.listAll.size(); i++) {
				// Uses the first item's URL of each block; a block with no items throws.
				listCompare.add(VivaApplication.listAll.get(i).getTopicItems().get(0).getUrl());
			}
			for (int i = 0; i < mySavList.size(); i++) {
				// Each local record is parsed by its first '-' and first '='. The key lies between
				// them and the character after '=' is the flag. For "x-abc=0" the key is "abc" and
				// flag "0" adds it; any other flag removes it.
				if(mySavList.get(i).substring(mySavList.get(i).indexOf("=")+1,mySavList.get(i).indexOf("=")+2).equals("0")){//0是收藏,1是取消收藏
					if (!listCompare.contains(mySavList.get(i).substring(mySavList.get(i).indexOf("-") + 1, mySavList.get(i).indexOf("=")))) {
						listCompare.add(mySavList.get(i).substring(mySavList.get(i).indexOf("-") + 1, mySavList.get(i).indexOf("=")));
					}
				}else{
					if(listCompare.contains(mySavList.get(i).substring(mySavList.get(i).indexOf("-") + 1, mySavList.get(i).indexOf("="))))
						listCompare.remove(mySavList.get(i).substring(mySavList.get(i).indexOf("-") + 1, mySavList.get(i).indexOf("=")));
				}
			}
			return listCompare;
		}
		return null;
	}
}
