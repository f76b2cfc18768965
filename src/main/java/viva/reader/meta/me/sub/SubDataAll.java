/*
 * Adds to a SubData group the SubAll entries that Sub_Model fills from the second JSON group.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

public class SubDataAll extends SubData {
      
      ArrayList<SubAll> allList;
      public ArrayList<SubAll> getAllList() {
		// When nothing was set, returns a fresh empty list that is not kept in the field.
		return allList!=null?allList:new ArrayList<SubAll>();
	}
	public void setAllList(ArrayList<SubAll> allList) {
		this.allList = allList;
	}


}
