/*
 * A hotspot is a trigger button plus a content group (HotspotChild) that the button opens and
 * closes. addView picks out both. The button's clicks route to hotspotButtonClick. The content
 * group is hidden and held aside unless addViewInHotspot attaches it under this view. With index
 * -1 the button toggles this hotspot alone. Otherwise a click on a closed hotspot asks the parent
 * ActionPresetNewHotspot2 to close its siblings and then opens this one. Opening raises and
 * selects the content, shows the bookmark and plays autoplay movies. Closing fades the content out
 * over 500 ms and stops its movies.
 */
package com.telsazo.viewer.action_hotspot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.viewer.action_component.ActionButtonBase;
import com.telsazo.viewer.action_media.ActionPresetMovie;
import com.telsazo.viewer.action_popup.ActionPresetPopup;
import com.telsazo.viewer.action_preset.ActionPresetAnimatable;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.OnActionButtonClickListener;

public class ActionPresetNewHotspot extends ActionPresetAnimatable {
	private static final String TAG = "ActionPresetNewHotspot";
	private static final int SHOW_HIDE_ANI_DURATION = 500;
	public boolean mIsShow = true;
	public ActionButtonGroup mHotspotButton = null;
	public HotspotChild mHotspotViewGroup = null;
	private ActionPresetNewHotspot2 mActionParent = null;
	/**
	 * -1 marks a hotspot that toggles on its own; 0 and up are positions among the parent's
	 * hotspots.
	 */
	public int mHotspotIndex = 0;
	/**
	 * When true, the content is a child of this view, so showing raises this whole hotspot instead
	 * of only the content.
	 */
	private boolean isInViewGroup = false;
	private PageViewer mGallery;
	private Animation mHideAnimation;

	public ActionPresetNewHotspot(Context context, PageViewer gallery) {
		super(context);
		this.mGallery = gallery;
		// A single fade-out is reused for every close, and it is compared by identity so it is not
		// mistaken for an entry animation.
		mHideAnimation = new AlphaAnimation(1.f, 0.f);
		mHideAnimation.setDuration(SHOW_HIDE_ANI_DURATION);
	}

	@Override
	public void addView(View view) {
		// Either click path ends in hotspotButtonClick; the button then falls through and is added
		// as a normal child.
		if (view instanceof ActionButtonGroup) {
			mHotspotButton = (ActionButtonGroup) view;
			if (mHotspotButton instanceof ActionButtonBase) {
				((ActionButtonBase) mHotspotButton).setActionButtonClickListener(new OnActionButtonClickListener() {
					
					@Override
					public void onClick(ActionGroup button) {
						hotspotButtonClick();
					}
				});
			} else {
				((View) mHotspotButton).setOnClickListener(new OnClickListener() {
							
					@Override
					public void onClick(View v) {
						hotspotButtonClick();
					}
				});
			}
			mHotspotButton.setButtonType(ActionButtonGroup.HOTSPOT_TYPE);
		} else if (view instanceof HotspotChild) {
			// The content group returns before super.addView, so it stays detached until
			// addViewInHotspot or other code attaches it.
			mHotspotViewGroup = (HotspotChild) view;
			mHotspotViewGroup.setVisibility(GONE);
			return;
		}
		super.addView(view);
	}
	
	private void hotspotButtonClick() {
		if (mHotspotIndex == -1) {
			// Toggle case: if open, it closes and is set GONE; if closed, it opens and is set
			// VISIBLE, matching the new mIsShow.
			viewShowHideHotspot(mIsShow?false:true, false);
			if (!mIsShow) {
				mHotspotViewGroup.setVisibility(GONE);
			} else {
				mHotspotViewGroup.setVisibility(VISIBLE);
			}
		} else {
			// Clicking an open grouped hotspot does nothing. Clicking closed hotspot 2, for
			// example, closes every other position and then opens this one.
			if (!mIsShow) {
				if (mHotspotIndex >= 0)
					mActionParent.hideOtherHotspot(mHotspotIndex);
				viewShowHideHotspot(mIsShow?false:true, false);
			}
		}
	}
	
	public void addViewInHotspot() {
		isInViewGroup = true;
		super.addView(mHotspotViewGroup);
	}

	public void setParentHotspot2(ActionPresetNewHotspot2 hospot2) {
		mActionParent = hospot2;
	}

	public HotspotChild getImageGroup() {
		return mHotspotViewGroup;
	}

	public ActionGroup getButton() {
		return (ActionGroup) mHotspotButton;
	}

	public void closeParent() {
		if (mIsShow) {
			viewShowHideHotspot(false, false);
		}
	}

	/**
	 * first is true only for the parent's initial setup. That call skips the no-change check and
	 * the movie control, and does not select the content directly. The content is selected only
	 * when its pending entry animation ends.
	 */
	public void viewShowHideHotspot(boolean show, boolean first) {
		if (!first && mIsShow == show)
			return;

		if (show) {
			if (isInViewGroup)
				bringToFront();
			else 
				mHotspotViewGroup.bringToFront();
				
			if (!first)
				mHotspotViewGroup.onSelect();
			else {
				
				Log.e(TAG, "KDS3393 mHotspotIndex 6 = " + mHotspotIndex + " mHotspotViewGroup.getAnimation() = " + mHotspotViewGroup.getAnimation());
				// Excluding the shared fade stops a closing fade from selecting the content when
				// it ends.
				if (mHotspotViewGroup.getAnimation() != null && mHotspotViewGroup.getAnimation() != mHideAnimation) {
					mHotspotViewGroup.getAnimation().setAnimationListener(
							new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									
									Log.e(TAG, "KDS3393 mHotspotIndex 3 = " + mHotspotIndex + " mHotspotViewGroup = " + mHotspotViewGroup + " animation = " + animation);
									mHotspotViewGroup.onSelect();
									// The listener is removed after one run, so a reused animation
									// does not select the content again.
									animation.setAnimationListener(null);
								}
							});
				}
			}
			
			mGallery.showBookmark();
			mHotspotViewGroup.setVisibility(VISIBLE);
		} else {
			Log.e(TAG, "KDS3393 mHotspotIndex 4 = " + mHotspotIndex + " mHotspotViewGroup = " + mHotspotViewGroup);
			mHotspotViewGroup.clearAnimation();
			mHotspotViewGroup.setVisibility(GONE);
		}
		mHotspotButton.setButtonState(show);

		if (!first) {
			doControlChildMovie(show);
		}
		
		// mIsShow still holds the old state here, so the fade plays only on a change from open to
		// closed, and the update below must come after it.
		if (mIsShow && !show) {
			mHotspotViewGroup.startAnimation(mHideAnimation);
		}
		
		mIsShow = show;
		Log.e(TAG, "KDS3393 mHotspotIndex 16 = " + mHotspotIndex + " mHotspotViewGroup.getAnimation() = " + mHotspotViewGroup.getAnimation());
	}
	
	/**
	 * Used by the parent to close siblings. Unlike a normal close, it drops any pending
	 * entry-animation listener, so the content is not selected later. It also stops the button
	 * animation when that animation runs at most once.
	 */
	public void viewHideHotspot() {
		if (mIsShow) {
			Log.e(TAG, "KDS3393 mHotspotIndex 5 = " + mHotspotIndex + " mHotspotViewGroup = " + mHotspotViewGroup);
			mHotspotViewGroup.setVisibility(GONE);
			if (mHotspotViewGroup.getAnimation() != null) {
				mHotspotViewGroup.getAnimation().setAnimationListener(null);
			}
			mHotspotViewGroup.setAnimation(null);
			mHotspotViewGroup.clearAnimation();
			mHotspotButton.setButtonState(false);
			if (mHotspotButton.getActionAnimation() != null && mHotspotButton.getActionAnimation().mRepeatCount <= 1)
				((View)mHotspotButton).clearAnimation();
			doControlChildMovie(false);
			Log.e(TAG, "KDS3393 mHotspotIndex 7 = " + mHotspotIndex + " mHideAnimation = " + mHideAnimation);
			mHotspotViewGroup.startAnimation(mHideAnimation);
			mIsShow = false;
		}
	}
	
	/**
	 * Looks at the content group's direct children and one level into ActionRelative; popups and
	 * nested content groups are skipped. Movies play only when set to autoplay, and they stop on
	 * close. Nested hotspot groups close all their hotspots on close. Other elements inside a
	 * relative are reset by onDestroy followed by onReady.
	 */
	private void doControlChildMovie(boolean play){		
		if (mHotspotViewGroup != null) {
			for (int loop = 0; loop < mHotspotViewGroup.getChildCount(); loop++) {
				View child = mHotspotViewGroup.getChildAt(loop);

				if (child instanceof ActionPresetPopup) {

				} else if (child instanceof HotspotChild) {

				} else if (child instanceof ActionPresetMovie) {
					ActionPresetMovie movie = (ActionPresetMovie) child;

					if (play) {
						if (movie.isAutoPlay())
							movie.doPlay();
					} else {
						movie.doStop();
					}
				} else if (child instanceof ActionPresetNewHotspot2) {
					if (!play) {
						((ActionPresetNewHotspot2)child).hideAllHotspot();
					}
				} else if (child instanceof ActionRelative) {
					for (int i = 0; i < ((ViewGroup)child).getChildCount(); i++) {
						View relativeChild = ((ViewGroup)child).getChildAt(i);					
						if (relativeChild instanceof ActionPresetMovie) {
							ActionPresetMovie movie = (ActionPresetMovie) ((ViewGroup)child).getChildAt(i);

							if (play) {
								if (movie.isAutoPlay())
									movie.doPlay();
							} else {
								movie.doStop();
							}
						} else if (relativeChild instanceof ActionGroup) {
							if (!play) {
								((ActionGroup) relativeChild).onDestroy();
								((ActionGroup) relativeChild).onReady();
							}
						}					
					}
				} 
			}
		}
	}

	public void setHotspotIndex(int index) {
		mHotspotIndex = index;
	}
	
	public int getHotspotIndex() {
		return mHotspotIndex;
	}

	@Override
	public void onReady() {
		mIsShow = true;
		((ActionGroup)mHotspotButton).onReady();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.setBackgroundDrawable(null);
		// Closing first, with movie control, stops the content's movies before the content and
		// button are destroyed.
		viewShowHideHotspot(false, false);
		mHotspotViewGroup.onDestroy();
		mHotspotViewGroup.clearAnimation();
		mHotspotViewGroup.getAnimation();
		((ActionGroup)mHotspotButton).onDestroy();		
		if (mHotspotButton.getActionAnimation() != null && mHotspotButton.getActionAnimation().mRepeatCount <= 1)
			((View)mHotspotButton).clearAnimation();
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}
	
	@Override
	public void onSelect() {
			// A toggle hotspot starts closed every time its page is selected.
			if (mHotspotIndex == -1){
				mIsShow = false;				
			}
			Log.e(TAG, "KDS3393 mHotspotIndex 1 = " + mHotspotIndex + " mHotspotViewGroup = " + mHotspotViewGroup.getAnimation());
			((ActionGroup)mHotspotButton).onSelect();
			
			// When the button has an entry animation that runs at most once, selecting the content
			// waits until that animation ends. Otherwise an open hotspot with no pending content
			// animation is selected at once.
			if (((View)mHotspotButton).getAnimation() != null && mHotspotButton.getActionAnimation() != null && mHotspotButton.getActionAnimation().mRepeatCount <= 1) {
				((View)mHotspotButton).getAnimation().setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The state is checked again at the end, because the hotspot may have been
						// closed while the button animated.
						if (mIsShow && mHotspotViewGroup.getAnimation() == null) {
							mHotspotViewGroup.onSelect();
						}
						animation.setAnimationListener(null);
					}
				});
			} else if (mIsShow && mHotspotViewGroup.getAnimation() == null){
				mHotspotViewGroup.onSelect();
			}
	}	
}
