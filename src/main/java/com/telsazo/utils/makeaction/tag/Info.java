/*
 * Base node of the parsed tree, holding its kind, its position in its parent, and its parent
 * group.
 */
package com.telsazo.utils.makeaction.tag;

public class Info {
	public static final int INFO_TYPE_GROUP = 1;
	public static final int INFO_TYPE_COMPONENT = 2;
	
	public int type = -1;
	public int index = 0;
	public Group mParent = null;
}
