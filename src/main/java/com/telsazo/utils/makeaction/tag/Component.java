/*
 * Turns one XML element into a component node of a Group, copying its attributes in document
 * order. Unless isScale is false, the position and size attributes are stored already scaled by
 * Book.getScaleNum. nextFindComponent lets an action take a named sibling that follows it, and it
 * moves the parent's cursor past that sibling.
 */
package com.telsazo.utils.makeaction.tag;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class Component extends Info {
	private static final String TAG="Component";
	// Kept in the order of the XML, since some actions read one attribute while taking another.
	public HashMap<String,String> mValueTag=new LinkedHashMap<String,String>();
	public String name;
	private AnimationTag mAni; 
	public boolean mIsScale=true;
	/**
	 * Scales position and size attributes by default.
	 */
	public Component(XmlPullParser xpp, Group group) {
		this(xpp,group,true);
	}
	public Component(XmlPullParser xpp, Group group,boolean isScale){
		this.mIsScale=isScale;
		this.mParent=group;
		this.type=INFO_TYPE_COMPONENT;
		this.name=xpp.getName();
		int count = xpp.getAttributeCount();
		for (int loop = 0; loop < count; loop++) {
			String name=xpp.getAttributeName(loop);
			String value=xpp.getAttributeValue(loop);
			// x, y, width, height, pageControlX and pageControlY are scaled; other attributes are
			// stored as written.
			if(this.mIsScale&&(name.equalsIgnoreCase("x") || name.equalsIgnoreCase("y")||name.equalsIgnoreCase("width")||name.equalsIgnoreCase("height")
					||name.equalsIgnoreCase("pageControlX") || name.equalsIgnoreCase("pageControlY"))){
				mValueTag.put(name, Book.getScaleNum(value));
			}else{
				mValueTag.put(name, value);
			}
		}
	}

	/**
	 * Looks at the sibling `next` places after this one in the parent; with next=1 that is the
	 * immediately following info. On a name match, the parent's cursor advances once. Otherwise
	 * null is returned and nothing moves.
	 */
	public Component nextFindComponent(String findName,int next) {
		if(this.mParent.getComponents().size()>this.index+next){
			Info info=this.mParent.getComponent(this.index+next);
			if(info.type==INFO_TYPE_COMPONENT&&((Component)info).name.equalsIgnoreCase(findName)){
				this.mParent.nextInfo();
				return (Component)info;
			}
		}
		return null;
	}

	public void addAnimation(AnimationTag ani){	mAni=ani;}
	
	public AnimationTag getAnimation(){	return 	mAni; }
	
	/**
	 * Indents by three spaces per depth level and logs the element name and its attribute count.
	 */
	public void treeLog(int depth) {
		String represent="";
		for(int loop=0;loop<depth;loop++){represent+="   ";}
		Log.e("TREE", represent+name+" att = "+this.mValueTag.size());
	}
	
	
}
