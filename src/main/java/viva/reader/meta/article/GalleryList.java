/*
 * A list of gallery image entries built from a JSON array, one GalleryListItem per element in
 * array order; the constructor throws JSONException if any element is not an object.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryList extends ArrayList<GalleryListItem> implements Serializable{
	
	private static final long serialVersionUID = -7186935971403806786L;

	public GalleryList(JSONArray jArray) throws JSONException
	{
		GalleryListItem item = null;
		for(int i = 0; i < jArray.length(); i++)
		{
			item = new GalleryListItem(jArray.getJSONObject(i));
			this.add(item);
		}
	}
	
}
