/*
 * Adds to a SubData group the SubNew entries that Sub_Model fills from the first JSON group.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

public class SubDataNew extends SubData {
      
      ArrayList<SubNew> newList;

	public ArrayList<SubNew> getNewList() {
		// When nothing was set, returns a fresh empty list that is not kept in the field.
		return newList!=null?newList:new ArrayList<SubNew>();
	}

	public void setNewList(ArrayList<SubNew> newList) {
		this.newList = newList;
	}
	
}
