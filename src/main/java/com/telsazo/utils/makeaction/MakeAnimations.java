/*
 * Turns animation descriptions into ActionAnimation objects and attaches them to views. The
 * descriptions come either from the current XmlPullParser start tag or from a parsed AnimationTag,
 * which may carry key frames. The show and slide variants set the view's action animation, and the
 * hide variant sets its hide animation. setInit must supply the context first.
 */
package com.telsazo.utils.makeaction;

import android.content.Context;

import com.telsazo.utils.makeaction.tag.AnimationTag;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;

import org.xmlpull.v1.XmlPullParser;

public class MakeAnimations {
	private static final String TAG = "MakeAnimation";

	private static final MakeAnimations instance = new MakeAnimations();

	private Context mContext;
	MakeActionGroups makeGroupUtils;
	MakeActionViews makeViewUtils;

	public static MakeAnimations getInstance() {
		return instance;
	}

	private MakeAnimations() {

	}

	public void setInit(Context ctx) {
		mContext = ctx;
		makeViewUtils = MakeActionViews.getInstance();
		makeGroupUtils = MakeActionGroups.getInstance();

	}

	/**
	 * Copies every attribute of the parser's current tag. If the parser is not on a start tag,
	 * getAttributeCount returns -1 and nothing is copied. A null lastView means the animation is
	 * built but not attached.
	 */
	public void makeActionAnimationShow(ActionRelative lastView, XmlPullParser xpp, int idx) {
		ActionAnimation lastAnimation = new ActionAnimation(mContext);
		int cnt = xpp.getAttributeCount();;
		for(int i=0;i<cnt;i++) {
			lastAnimation.addAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}

		if(lastView != null) {
			lastView.setActionAnimation(lastAnimation);
		}
	}

	/**
	 * Same as the show variant, except that the result becomes the view's hide animation.
	 */
	public void makeActionAnimationHide(ActionRelative lastView, XmlPullParser xpp, int idx) {
		ActionAnimation lastAnimation = new ActionAnimation(mContext);
		int cnt = xpp.getAttributeCount();;
		for(int i=0;i<cnt;i++) {
			lastAnimation.addAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}

		if(lastView != null) {
			lastView.setHideAnimation(lastAnimation);
		}
	}

	/**
	 * Same as the show variant: the result also goes to setActionAnimation.
	 */
	public void makeActionAnimationSlide(ActionRelative lastView, XmlPullParser xpp, int idx) {
		ActionAnimation lastAnimation = new ActionAnimation(mContext);
		int cnt = xpp.getAttributeCount();;
		for(int i=0;i<cnt;i++) {
			lastAnimation.addAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}

		if(lastView != null) {
			lastView.setActionAnimation(lastAnimation);
		}
	}

	/**
	 * getAnimation() must not return null. Only the names "animation" and "animation_show" are
	 * handled, compared without regard to case; any other name adds nothing.
	 */
	public void makeAnimation(ActionGroup button, Component cTag) {
		if(cTag.getAnimation().name.equalsIgnoreCase("animation")) {
			makeActionViewAnimation(button, cTag.getAnimation());
		} else if(cTag.getAnimation().name.equalsIgnoreCase("animation_show")) {
			makeActionViewAnimation(button, cTag.getAnimation());
		}  

	}

	/**
	 * Plain attributes are copied first, then each key frame is added in list order.
	 */
	public void makeActionViewAnimation(ActionGroup lastView, AnimationTag ani) {
		ActionAnimation lastAnimation = new ActionAnimation(mContext);
		for(String key : ani.mValueTag.keySet()) {
			lastAnimation.addAttribute(key, ani.mValueTag.get(key));
		}
		if(ani.mKeyFrameCaches.size() > 0) {
			for(AnimationTag.KeyFrame keyframe : ani.mKeyFrameCaches) {
				makeKeyFrame(lastAnimation, keyframe);
			}
		}
		if(lastView != null) {
			lastView.setActionAnimation(lastAnimation);
		}
	}

	//적용.
	public void makeKeyFrame(ActionAnimation aniView, AnimationTag.KeyFrame keyfram) {
		// Opens the key frame before adding its frames. makeFrame takes no key frame argument, so
		// each frame joins the one opened just before it, and the order of these calls matters.
		aniView.makeKeyframe(keyfram.keyFrameName, keyfram.removedOnCompletion, keyfram.autoreserve, keyfram.repeatCount);

		for(AnimationTag.Frame frame : keyfram.mFrameCaches) {
			aniView.makeFrame(frame.time, frame.value);
		}
	}


}
