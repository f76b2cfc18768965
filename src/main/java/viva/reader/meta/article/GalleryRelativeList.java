/*
 * A list of related galleries built from a JSON array, one GalleryMeta per element in order; a
 * non-object element throws JSONException to the caller.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryRelativeList extends ArrayList<GalleryMeta> implements Serializable{
	private static final long serialVersionUID = -8882472618400912067L;

	public GalleryRelativeList(JSONArray jArray) throws JSONException
	{
		// Capacity 3 only sizes the backing array; longer arrays still add every element.
		super(3);
		GalleryMeta item = null;
		for(int i = 0; i < jArray.length(); i++)
		{
			item = new GalleryMeta(jArray.getJSONObject(i));
			this.add(item);
		}
	}
}
