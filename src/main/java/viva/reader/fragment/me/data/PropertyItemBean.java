/*
 * Serializable item record with bought and selected flags that start false and an id that starts
 * null.
 */
package viva.reader.fragment.me.data;

import java.io.Serializable;

public class PropertyItemBean implements Serializable{
	
	public boolean isBought = false ;
	public boolean isSelected = false ;

	
	public String mName ;
	public String mValue ;
	public String mImageUrl ;
	
	public String 	mPropertyId = null;
	public int 		mType ;
}
