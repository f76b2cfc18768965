/*
 * Builds an animation description from an XmlPullParser that is positioned on an animation start
 * tag. The constructor copies every attribute into mValueTag. When the keyFrame attribute is YES,
 * it also consumes the following events and builds a KeyFrame for each keyframe child. Each
 * KeyFrame reads its own attributes and then collects frame children as time/value pairs. The
 * parser is shared and advanced in place, so the caller resumes after whatever these constructors
 * consumed. Parse errors are logged, and the lists keep whatever was added before the error.
 */
package com.telsazo.utils.makeaction.tag;

import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnimationTag {
	/**
	 * Log tag passed to MSLog when a pull-parser error is caught.
	 */
	private static final String TAG="AnimationTag";
	public String name;
	/**
	 * Raw attribute values keyed by their XML name; x1, y1, x2 and y2 are stored already scaled.
	 */
	public HashMap<String,String> mValueTag=new HashMap<String,String>();
	/**
	 * One sample of a keyframe track: the value reached at the given time.
	 */
	public class Frame{
		public Frame(float t,float v){time=t;value=v;}
		public float time;
		public float value;
	}
	
	/**
	 * One keyframe element with its playback options and its ordered frames.
	 */
	public class KeyFrame{
		public boolean removedOnCompletion=false;
		public float autoreserve=0;
		public int repeatCount=0;
		public String keyFrameName;
		public ArrayList<Frame> mFrameCaches=new ArrayList<Frame>();
		private String name;

		/**
		 * Expects the parser on a keyframe start tag. The attribute loop only decides which
		 * options are present, so absent ones keep their field defaults.
		 */
		public KeyFrame(XmlPullParser xpp) {
			this.name=xpp.getName();
			int count = xpp.getAttributeCount();
			for (int loop = 0; loop < count; loop++) {
				if(xpp.getAttributeName(loop).equalsIgnoreCase("name")){
					this.keyFrameName=XmlParserUtils.getAttrString(xpp, "name");
				}
				else if(xpp.getAttributeName(loop).equalsIgnoreCase("removedOnCompletion")){
					this.removedOnCompletion=XmlParserUtils.getAttr(xpp, "removedOnCompletion", false);
				}
				else if(xpp.getAttributeName(loop).equalsIgnoreCase("autoreserve")){
					this.autoreserve=XmlParserUtils.getAttr(xpp, "autoreserve", 0.0f);
				}
				else if(xpp.getAttributeName(loop).equalsIgnoreCase("repeatCount")){
					this.repeatCount=XmlParserUtils.getAttr(xpp, "repeatCount", 0);
				}
			}
			// Steps past the keyframe start tag so the loop sees its children.
			XmlParserUtils.next(xpp);
			try{
				while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT){
					if (xpp.getEventType() == XmlPullParser.START_TAG){
						if(xpp.getName().equalsIgnoreCase("frame")){
							mFrameCaches.add(new Frame(XmlParserUtils.getAttr(xpp, "time", 0.0f), XmlParserUtils.getAttr(xpp, "value", 0.0f)));
						}else{
							// Any other start tag ends this keyframe and leaves the parser on that
							// tag for the caller.
							break;
						}
					}
					if ( xpp.getEventType()== XmlPullParser.END_TAG ){
						if(xpp.getName().equalsIgnoreCase("keyframe")){
							// Stops on the closing keyframe tag without consuming it; the outer
							// loop advances past it.
							break;
						}
					}
					XmlParserUtils.next(xpp);
				}
			}catch(XmlPullParserException e){MSLog.e(TAG, e);}
		}
		
	}
	
	public ArrayList<KeyFrame> mKeyFrameCaches=new ArrayList<KeyFrame>();
	/**
	 * Expects the parser on an animation-type start tag; without keyFrame=YES the parser is left
	 * on that tag.
	 */
	public AnimationTag(XmlPullParser xpp) {
		this.name=xpp.getName();
		int count = xpp.getAttributeCount();
		for (int loop = 0; loop < count; loop++) {
			String name=xpp.getAttributeName(loop);
			String value=xpp.getAttributeValue(loop);
			if(name.equalsIgnoreCase("x1")||name.equalsIgnoreCase("y1")||name.equalsIgnoreCase("x2")||name.equalsIgnoreCase("y2")){
				// Scaled through Book.getScaleNum, so a value of "10" with a scale of 2 is stored
				// as "20.0".
				mValueTag.put(name, Book.getScaleNum(value));
			}else{
				mValueTag.put(name, value);
			}
		}
		if(xpp.getLineNumber()==873)
			MSLog.e(TAG,"KDS3393 xpp.getLineNumber() = "+xpp.getLineNumber());
		// Keyframe children are read only for keyFrame="YES" (any case); any other value leaves
		// mKeyFrameCaches empty.
		if(mValueTag.get("keyFrame")!=null && mValueTag.get("keyFrame").equalsIgnoreCase("YES")){
			try{
				XmlParserUtils.next(xpp);
				while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT){
					if (xpp.getEventType() == XmlPullParser.START_TAG){
						if(xpp.getName().equalsIgnoreCase("keyframe")){
							mKeyFrameCaches.add(new KeyFrame(xpp));
						}
					}
					if ( xpp.getEventType()== XmlPullParser.END_TAG ){
						// Any of the four animation element names closes the scan, so one parser
						// loop serves all of them.
						if( xpp.getName().equalsIgnoreCase("animation") || xpp.getName().equalsIgnoreCase("animation_slide") 
								|| xpp.getName().equalsIgnoreCase("animation_show") || xpp.getName().equalsIgnoreCase("animation_hide")){
							break;
						}
					}
					XmlParserUtils.next(xpp);
				}
			}catch(XmlPullParserException e){MSLog.e(TAG, e);}
		}
	}
	

}
