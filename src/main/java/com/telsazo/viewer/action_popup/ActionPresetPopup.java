/*
 * Shows and hides a popup layer over a page: a show button toggles a full-size PopupChild, an
 * optional hide button only closes it, and tapping the layer itself also toggles it. addPopupView
 * sorts children by type code into fields or into the layer, and setAlignmentView must run after
 * those calls to attach the show button, movie and hide button. doShowPopup is the one switch: it
 * runs the layer's select or destroy pass, starts autoplay movies or stops movies, closes hotspots
 * and nested popups, and updates the show button. Lifecycle calls are passed on to the buttons,
 * the layer, the movie and the image.
 */
package com.telsazo.viewer.action_popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_component.ActionButtonBase;
import com.telsazo.viewer.action_hotspot.ActionPresetNewHotspot;
import com.telsazo.viewer.action_hotspot.ActionPresetNewHotspot2;
import com.telsazo.viewer.action_media.ActionMovie;
import com.telsazo.viewer.action_media.ActionPresetMovie;
import com.telsazo.viewer.action_preset.ActionPresetAnimatable;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionLinear;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.OnActionButtonClickListener;

public class ActionPresetPopup extends ActionPresetAnimatable{
	private static final String TAG = "ActionPresetPopup";
	/**
	 * Type codes for addPopupView; any code not handled there, such as CHILD_LAYOUT, makes the
	 * child hidden and adds it directly to this view.
	 */
	public static final int HIDE_BUTTON = 0;
	public static final int SHOW_BUTTON = 1;
	public static final int IMAGE_VIEW	= 2;
	public static final int POPUP_MOVIE = 3;
	public static final int POPUP_CHILD_VIEW = 4;
	public static final int POPUP_LAYOUT = 10;
	public static final int CHILD_LAYOUT = 11;
	private ActionButtonGroup mShowButton = null;
	private ActionButtonGroup mHideButton = null;
	private PopupChild mPopupLayout = null;
	private ActionMovie mPopupMovie = null;
	private ActionGroup mImage = null;
	private boolean mIsShow = false;
	private OnClickListener mClickListener = null;
	/**
	 * When true, setAlignmentView leaves the show button out of this view.
	 */
	private boolean mIsChild = false;
	private PageViewer mGallery;
	private ActionAnimation mActionAnimation = null;
	public ActionPresetPopup(Activity context, PageViewer gallery){
		super(context);
		mGallery = gallery;
		// Tapping the layer calls the same toggle as the show button.
		mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShowPopup(!mIsShow);
			}
		};
		
		if(mPopupLayout == null){
			mPopupLayout = new PopupChild(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			mPopupLayout.setLayoutParams(params);
			// The POPUP_LAYOUT branch only hides the layer, so the popup starts closed.
			addPopupView(mPopupLayout, POPUP_LAYOUT);
			mPopupLayout.setOnClickListener(mClickListener);
		}
	}
	
	public PopupChild getPopupLayout(){
		return mPopupLayout;
	}

	
	public void doShowPopup(boolean isShow){
		// Returns early when the state already matches, so repeated calls don't run the select or
		// destroy pass on the layer again.
		if(mIsShow != isShow){
			mIsShow = isShow;
			if(mIsShow){
				// Brought to front so the layer draws above its siblings; onSelect then runs each
				// child's onSelect and the show animation.
				mPopupLayout.bringToFront();
				mPopupLayout.setVisibility(VISIBLE);
				mPopupLayout.onSelect();
				doControlChildShow(true);
				mGallery.showBookmark();
			}else{
				// Hiding destroys the layer's children, then doControlChildShow stops movies and
				// closes hotspots and nested popups.
				mPopupLayout.setVisibility(GONE);
				mPopupLayout.onDestroy();
				doControlChildShow(false);
			}
			// Needs a show button registered through SHOW_BUTTON, or this dereferences null.
			mShowButton.setButtonState(mIsShow);
		}
	}
	

	public void addPopupView(View child, int ViewType){
		if(ViewType == IMAGE_VIEW){
			mImage = (ActionGroup)child;
			// A clickable first child takes the taps on the image, so they don't reach the layer's
			// toggle listener.
			if(mImage instanceof ActionLinear){
				if(((ActionLinear)mImage).getChildCount() > 0){
					((ActionLinear)mImage).getChildAt(0).setClickable(true);
				}
			}
			((View)mImage).setVisibility(VISIBLE);
			mPopupLayout.addView(child);
		}else if(ViewType == SHOW_BUTTON){
			mShowButton = (ActionButtonGroup)child;
			mShowButton.setMainGallery(mGallery);
			// ActionButtonBase buttons take their own listener type and any other button gets a
			// plain view listener; both run the same toggle.
			if(mShowButton instanceof ActionButtonBase){
				((ActionButtonBase)mShowButton).setActionButtonClickListener(new OnActionButtonClickListener() {
					@Override
					public void onClick(ActionGroup action) {
						doShowPopup(!mIsShow);
					}
				});
			}else{
				((View)mShowButton).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doShowPopup(!mIsShow);
					}
				});
			}
		}else if(ViewType == HIDE_BUTTON){
			mHideButton = (ActionButtonGroup)child;
			// A hide button that is not an image button is discarded; a kept one always closes the
			// popup rather than toggling it.
			if(mHideButton != null && !mHideButton.isButtonImage()){
				mHideButton = null;
			}else if(mHideButton instanceof ActionButtonBase){
				((ActionButtonBase)mHideButton).setActionButtonClickListener(new OnActionButtonClickListener() {
					@Override
					public void onClick(ActionGroup action) {
						doShowPopup(false);
					}
				});
			}else{
				((View)mHideButton).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doShowPopup(false);
					}
				});
			}
		}else if(ViewType == POPUP_CHILD_VIEW){
			mPopupLayout.addView(child);
		}else if(ViewType == POPUP_LAYOUT){
			mPopupLayout.setVisibility(GONE);
		}else if(ViewType == POPUP_MOVIE){
			mPopupMovie = (ActionMovie)child;
		}else{
			child.setVisibility(GONE);
			addView(child);
		}
	}
	
	public ActionGroup getImageView(){
		return mImage;
	}
	
	public void setIsChild(boolean isChild){
		mIsChild = isChild;
	}
	
	public void setAlignmentView(){
		if(mShowButton != null && !mIsChild)
			addView((View)mShowButton);
		if(mPopupLayout != null && mPopupMovie != null){
			mPopupLayout.addView(mPopupMovie);
		}
		if(mHideButton != null && mHideButton.isButtonImage() && mPopupLayout != null){
			// Added last, so the hide button draws above the movie and the other layer children.
			mPopupLayout.addView((View)mHideButton);
		}
	}
	
	/**
	 * Looks one level deep: movies that are direct children, and the children of each
	 * ActionRelative. A nested ActionPresetPopup placed directly in the layer is skipped, while
	 * one inside an ActionRelative is hidden by setChildState.
	 */
	private void doControlChildShow(boolean isShow){
		for(int loop = 0; loop < mPopupLayout.getChildCount(); loop++){
			View view = mPopupLayout.getChildAt(loop);
			if(view instanceof ActionPresetPopup){
				// nested popups are left alone
			}else if(view instanceof ActionPresetMovie){
				setChildState(isShow, view);
			}else if(view instanceof ActionRelative){
				for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
					setChildState(isShow, ((ViewGroup)view).getChildAt(i));
				}
			}
		}
	}
	
	private void setChildState(boolean isShow, View view){
		// On show only autoplay movies react; on hide, movies stop, both hotspot kinds close their
		// parent and nested popups hide.
		if(isShow){
			if(view instanceof ActionPresetMovie){
				ActionPresetMovie movie = (ActionPresetMovie)view;
				if(movie.isAutoPlay())
					movie.doPlay();
			}
		}else{
			if(view instanceof ActionPresetMovie){
				ActionPresetMovie movie = (ActionPresetMovie)view;
				movie.doStop();
			}else if(view instanceof ActionPresetNewHotspot){
				((ActionPresetNewHotspot)view).closeParent();
			}else if(view instanceof ActionPresetNewHotspot2){
				((ActionPresetNewHotspot2)view).closeParent();
			}else if(view instanceof ActionPresetPopup){
				((ActionPresetPopup)view).doShowPopup(false);
			}
		}
	}
	
	@Override
	public void onSelect() {
		((ActionGroup)mShowButton).onSelect();
		if(mHideButton != null){
			((ActionGroup)mHideButton).onSelect();
		}
		// Hides the layer again on select; mShowButton and mImage must both be set before this
		// runs.
		mPopupLayout.setVisibility(GONE);
		mImage.onSelect();
		if(mPopupMovie != null){
			mPopupMovie.onSelect();
		}
	}
	
	@Override
	public void onDestroy() {
		// Clears the flag directly instead of calling doShowPopup, so the show button state and
		// the children's stop pass are not run here.
		mIsShow = false;
		mPopupLayout.setVisibility(GONE);
		((ActionGroup)mShowButton).onDestroy();
		if(mHideButton != null){
			((ActionGroup)mHideButton).onDestroy();
		}
		if(mPopupMovie != null){
			mPopupMovie.onDestroy();
		}
		if(mPopupLayout != null){
			mPopupLayout.onDestroy();
		}
	}
	
	@Override
	public void onReady() {
		((ActionGroup)mShowButton).onReady();
		if(mHideButton != null){
			((ActionGroup)mHideButton).onReady();
		}
		if(mPopupLayout != null){
			mPopupLayout.onReady();
		}
		if(mPopupMovie != null){
			mPopupMovie.onReady();
		}
		mImage.onReady();
	}
	
	@Override
	public void onPause() {
		// Closes the popup, which stops its movies, before the superclass pause.
		doShowPopup(false);
		super.onPause();
	}
	
	
	@Override
	public void setActionAnimation(ActionAnimation animation)
	{
		super.setActionAnimation(animation);
		mActionAnimation = animation;
	}
	/**
	 * Returns this class's own field, which setActionAnimation sets as well as passing the value
	 * to the superclass.
	 */
	protected ActionAnimation getActionAnimation()
	{
		return mActionAnimation;
	}
}
