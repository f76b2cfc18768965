/*
 * Groups downloads under a group name with two extra display strings. Groups are equal when their
 * textGroupName values are equal, so list lookups such as contains or indexOf find a group by name
 * rather than by identity.
 */
package viva.reader.download;

import java.util.ArrayList;

public class DownloadGroup {
	String textGroupName = null;
	String textName = null;
	String text = null;
	ArrayList<Download> list = null;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTextName() {
		return textName;
	}
	public void setTextName(String textName) {
		this.textName = textName;
	}
	public String getTextGrupName() {
		return textGroupName;
	}
	public void setTextGroupName(String textGroupName) {
		this.textGroupName = textGroupName;
	}
	public ArrayList<Download> getList() {
		return list;
	}
	public void setList(ArrayList<Download> list) {
		this.list = list;
	}
	@Override
	public boolean equals(Object o) {
		if(o instanceof DownloadGroup){
			return ((DownloadGroup)o).textGroupName.equals(textGroupName);
		}
		return super.equals(o);
	}
	
}
