/*
 * Holds one content package's metadata as a serializable record; FileExtract reads contentId and
 * groupName and sets unCompressedPath during extraction.
 */
package com.telsazo.support.container;

import java.io.Serializable;

public class ContentInfo implements Serializable {
	public boolean isHeader = false;
	public int contentVersion;
	public String Title;
	public String contentUrl;
	public String contentId;
	public String unCompressedPath;
	public String desc = "";
	public String coverImageUrl;
	public String groupName = "";
	public int groupId;
	public int year;
	public int month;

}
