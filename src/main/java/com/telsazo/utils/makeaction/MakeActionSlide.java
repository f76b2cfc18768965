/*
 * Builds slide, popup, carousel and slide-group views from parsed Group and Component tags. Most
 * builders walk a group's Info entries, create a scroll or preset container, copy each tag's
 * attribute map onto the new view, and hand nested groups back to PageMaker to be built
 * recursively. State lives on one shared instance. setInit must run before any builder, and the
 * page root, toolbar and current page must be set before the builders that read them.
 * makeActionPresetSlideGroup records the container it creates so that later
 * makeActionPresetSlideGroupChild calls can register their slides with it.
 */
package com.telsazo.utils.makeaction;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.utils.makeaction.tag.Info;
import com.telsazo.utils.makeaction.tag.Page;
import com.telsazo.viewer.action_component.ActionHorizontalChoiceScroll;
import com.telsazo.viewer.action_component.ActionHorizontalScroll;
import com.telsazo.viewer.action_component.ActionHorizontalScrollOneImage;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.action_component.ActionNewScroll;
import com.telsazo.viewer.action_popup.ActionPresetPopup;
import com.telsazo.viewer.action_popup.PopupChild;
import com.telsazo.viewer.action_preset.ActionPresetDragSlide;
import com.telsazo.viewer.action_preset.ActionPresetSlide;
import com.telsazo.viewer.action_preset.ActionPresetSlideGroup;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionPageMain;
import com.telsazo.viewer.listener.SlideGroup;

public class MakeActionSlide {
	private static final String TAG = "MakeActionGroup";

	/**
	 * Eagerly created single instance: every caller shares the context, page root, toolbar and
	 * last slide group stored here, so values set for one page carry over until they are replaced.
	 */
	private static final MakeActionSlide instance = new MakeActionSlide();

	private Context mContext;

	private MakeActionViews mMakeViewUtils;
	private MakeActionGroups makeGroupUtils;
	private MakeAnimations makeAniUtils;
	ActionPageMain mPageRoot;
	private Toolbar mToolbar;
	private PageMaker mPageMaker;

	private final int LAYOUT_FILL_WIDTH_TYPE = RelativeLayout.LayoutParams.MATCH_PARENT;
	private final int LAYOUT_FILL_HEIGHT_TYPE = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	// 슬라이드 그룹에서 list slide 처리용..
	private ActionPresetSlideGroup mLastSlideGroup = null;
	/**
	 * Read by makeActionSlide for its slideBlock flag, so it must be set before any slide is
	 * built; a null page there throws NullPointerException.
	 */
	private Page mCurrentPage;

	public static MakeActionSlide getInstance() {
		return instance;
	}

	private MakeActionSlide() {

	}

	/**
	 * Caches the other builder singletons. pageMaker is the object that the builders here call
	 * back into for nested groups.
	 */
	public void setInit(Context ctx, PageMaker pageMaker) {
		mContext = ctx;
		makeAniUtils =  MakeAnimations.getInstance();
		mMakeViewUtils = MakeActionViews.getInstance();
		makeGroupUtils = MakeActionGroups.getInstance();
		mPageMaker = pageMaker;
	}
	
	public void setPageRoot(ActionPageMain page) {
		mPageRoot = page;
	}
	
	public void setToolbar(Toolbar toobar) {
		mToolbar = toobar;
	}

	public void setCurrentPage(Page page) {
		mCurrentPage = page;
	}



	/**
	 * Advances the group's own cursor with nextInfo/currentInfo. Each "slide" component becomes a
	 * child of one full-size container, and each nested group is built into that same container.
	 */
	public ActionPresetSlide makeActionPresetSlide(Group group, int index, float xp, float yp, int n_parent_type) {

		ActionPresetSlide action_slide = new ActionPresetSlide(mContext);
		action_slide.setLayoutParams(getParams());

		
		while(group.nextInfo()){
			Info info = group.currentInfo();
			if(info.type == Info.INFO_TYPE_COMPONENT){
				Component cTag = (Component) info;
				if(cTag.name.equalsIgnoreCase("slide")) {
					ActionGroup action_group = makeActionSlide(cTag, index, xp, yp, n_parent_type);
					action_slide.addView((View) action_group);
					// Overlays are added only for books at version 4.04 or later, and only when
					// the child built is an ActionHorizontalScroll (a DIR_LR slide with more than
					// one image creates one).
					if(Book.main_version >= 4.04f && action_group instanceof ActionHorizontalScroll) {
						ActionHorizontalScroll hs = (ActionHorizontalScroll) action_group;
						hs.makeOverlay(action_slide, xp, yp);
					}
				}
			}
			else if(info.type == Info.INFO_TYPE_GROUP){
				Group gTag = (Group)info;
				// Nested groups get offset 0,0 rather than xp,yp because they are positioned
				// inside the slide container, not on the page.
				mPageMaker.doMakeSubAction(gTag, action_slide, 0, 0, PageMaker.TYPE_SLIDE_CHILD);
				
			}
		}
		return action_slide;
	}

	// 반환값은 팝업을 여는 버튼이다.
	public ActionGroup makeActionPresetPopupInSlide(Group group, int index, float xp, float yp, int n_parent_type) {
		// Stays null unless a "button_show" component is present; if there are several, the last
		// one built is returned.
		ActionGroup action_group = null;
		ActionPresetPopup action_relative = null;
		// mContext must be an Activity, or the cast throws ClassCastException. mToolbar must
		// already be set.
		action_relative = new ActionPresetPopup((Activity)mContext, mToolbar.getPageViewer());
		action_relative.setLayoutParams(getParams());
		action_relative.setIsChild(true);
		for(Info info : group.getComponents()) {
			if(info.type == Info.INFO_TYPE_COMPONENT) {
				Component cTag = (Component)info;				
				if(cTag.name.equalsIgnoreCase("button_show")) {
					// The show button uses the page offset xp,yp. The hide button, the slide and
					// the movie below use the popup image's own action coordinates instead, so
					// they are placed relative to the popup.
					action_group = mMakeViewUtils.makeActionButton(cTag, index, xp, yp, ActionButtonGroup.SHOW_TYPE);
					action_relative.addPopupView((View)action_group, ActionPresetPopup.SHOW_BUTTON);
				}
				else if(cTag.name.equalsIgnoreCase("button_hide")) {
					action_relative.addPopupView((View)mMakeViewUtils.makeActionButton(cTag, index,
							action_relative.getImageView().getActionX(),
							action_relative.getImageView().getActionY(), ActionButtonGroup.HIDE_TYPE), ActionPresetPopup.HIDE_BUTTON);
				}
				else if(cTag.name.equalsIgnoreCase("image") || cTag.name.equalsIgnoreCase("popup")) {
					action_relative.addPopupView((View)mMakeViewUtils.makeActionImage(cTag, index, xp, yp,
							PageMaker.TYPE_NORMAL), ActionPresetPopup.IMAGE_VIEW);
				}
				else if(cTag.name.equalsIgnoreCase("slide")) {
					// n_parent_type is passed through unchanged: if it is TYPE_POPUP_CHILD,
					// makeActionSlide does not attach the page viewer to the slide.
					action_relative.addPopupView((View)makeActionSlide(cTag, index,
							action_relative.getImageView().getActionX(),
							action_relative.getImageView().getActionY(), n_parent_type), ActionPresetPopup.POPUP_CHILD_VIEW);
				}
				else if(cTag.name.equalsIgnoreCase("map")) {
					action_relative.addPopupView(mMakeViewUtils.makeActionMap(cTag, index, xp, yp), ActionPresetPopup.POPUP_CHILD_VIEW); 
				}
				else if(cTag.name.equalsIgnoreCase("movie")) {
					action_relative.addPopupView(mMakeViewUtils.makeActionMovie(cTag, index,
							action_relative.getImageView().getActionX(),
							action_relative.getImageView().getActionY()), ActionPresetPopup.POPUP_MOVIE); 
				}
			}
			else if(info.type == Info.INFO_TYPE_GROUP) {
				Group gTag = (Group)info;
				// Nested groups go into the popup layout through doMakeAction, offset by the popup
				// image's coordinates, with TYPE_POPUP_CHILD.
				mPageMaker.doMakeAction(gTag, action_relative.getPopupLayout(), action_relative.getImageView().getActionX(), action_relative.getImageView().getActionY(), PageMaker.TYPE_POPUP_CHILD);
			}
		}

		// The popup layout is added to the page root before the popup itself. Later children of a
		// ViewGroup draw on top, so the popup and its buttons end up above its layout.
		PopupChild child = action_relative.getPopupLayout();
		if(child != null) {
			mPageRoot.addView(child);
		}
		action_relative.setAlignmentView();
		mPageRoot.addView(action_relative);

		// The popup is already attached to the page root, so only the show button is handed back
		// for the caller to place.
		return action_group;
	}

	public ActionPresetDragSlide makeActionPresetDragSlide(Group group, int index, float xp, float yp) {

		ActionPresetDragSlide action_slide = new ActionPresetDragSlide(mContext);
		action_slide.setLayoutParams(getParams());
		return action_slide;
	}

	public void makeGroupCarousel(Group group, RelativeLayout root, int index, float xp, float yp) {
		// 각 캐러셀 타입에 따라서 다른 작업을 해야 한다..
		while(group.nextInfo()) {
			Component ctag = (Component)group.currentInfo();
			if(ctag.name.equalsIgnoreCase("carousel")) {
				// carouselType selects the builder, compared without regard to case; for example
				// "carousel_cylinder" builds a cylinder carousel. An unrecognised type falls back
				// to the custom carousel, and a missing type builds nothing. Each builder receives
				// the whole group, not just this component.
				String type = ctag.mValueTag.get("carouselType");
				if(type != null) {
					if(type.equalsIgnoreCase("CAROUSEL_CUSTOM")) {
						mMakeViewUtils.makeActionCarousel(root, group, index, xp, yp);
					}
					else if(type.equalsIgnoreCase("CAROUSEL_CYLINDER")) {
						mMakeViewUtils.makeActionCylinderCarousel(root, group, index, xp, yp);
					}
					else if(type.equalsIgnoreCase("CAROUSEL_ROTARY")) {
						mMakeViewUtils.makeActionLotaryCarousel(root, group, index, xp, yp);
					}
					else {
						mMakeViewUtils.makeActionCarousel(root, group, index, xp, yp);
					}
				}
			}
		}
	
			
	}

	public ActionHorizontalChoiceScroll makeActionPresetChoiceSlide(Group group, int index, float xp, float yp) {

		ActionHorizontalChoiceScroll action_slide = new ActionHorizontalChoiceScroll(mContext, index);

		// x 를 제외한 속성을 넘긴다.
		Component cTag = (Component) group.getComponent(0);
		// Only the group's first component supplies attributes.
		for(String key : cTag.mValueTag.keySet()) {
			if(key.equalsIgnoreCase("x")) {

			} else {
				action_slide.addAttribute(key, cTag.mValueTag.get(key));
			}
		}
		// choice 추가 처리...
		ActionImage view = new ActionImage(mContext);
		action_slide.setChoiceImageView(view);

		// Set after the copy loop so that it overrides any width coming from the tag.
		action_slide.addAttribute("width", "800"); // width 는 강제로 잡는다.
		// The choice image lives on the page root, not inside the slide. The slide only holds a
		// reference to it, so mPageRoot must be set before this call.
		mPageRoot.addView(view);

		return action_slide;
	}

	public ActionPresetSlideGroup makeActionPresetSlideGroup(Group group, int index, float xp, float yp) {

		ActionPresetSlideGroup action_slide = new ActionPresetSlideGroup(mContext);
		action_slide.setLayoutParams(getParams());
		// Remembered so that later makeActionPresetSlideGroupChild calls register their slides
		// with this container. Nothing here clears it; it is replaced only when the next slide
		// group is built.
		mLastSlideGroup = action_slide;

		while(group.nextInfo()){
			if(group.currentInfo().type == Info.INFO_TYPE_GROUP){
				Group gTag = (Group)group.currentInfo();
				// PRESET_SLIDE sub-groups contribute one child per "slide" component. CHILD
				// sub-groups are built into the child layout of the most recently added slide, so
				// entry order matters: a CHILD group must come after a slide.
				if(((Group)group.currentInfo()).sub_type == Group.PRESET_SLIDE) {	// view를 생성
					for(Info info : gTag.getComponents()) {
						if(info.type == Info.INFO_TYPE_COMPONENT) {
							Component ctag = (Component)info;
								if(ctag.name.equalsIgnoreCase("slide")) {
									
									action_slide.addView(
											mMakeViewUtils.makeActionSlideGroupChild(ctag, index, xp, yp));
									
						}
					}

				}
				} else if(gTag.sub_type == Group.CHILD) {	// 안에 child로 데이터가 들어감
					mPageMaker.doMakeSubAction(gTag, action_slide.getLastSlide().getChildLayout(), 0, 0, PageMaker.TYPE_GROUP_SLIDE_CHILD);
				}
			} else if(group.currentInfo().type == Info.INFO_TYPE_COMPONENT){
				Component cTag = (Component) group.currentInfo();
				if(cTag.name.equalsIgnoreCase("slide")) {
					action_slide.addView(
							mMakeViewUtils.makeActionSlideGroupChild(cTag, index, xp, yp));
				}
			}
		}
	
		return action_slide;
	}

	/**
	 * Works like makeActionPresetSlideGroup, but adds each slide directly to root. Each slide is
	 * also registered with the last slide group built by makeActionPresetSlideGroup, if there is
	 * one.
	 */
	public void makeActionPresetSlideGroupChild(Group group, RelativeLayout root, int index, float xp, float yp) {
		View action_slide = null;
		SlideGroup last_slide = null;
		while(group.nextInfo()){
			if(group.currentInfo().type == Info.INFO_TYPE_GROUP){
				Group gTag = (Group)group.currentInfo();
				if(((Group)group.currentInfo()).sub_type == Group.PRESET_SLIDE) {	// view를 생성
					for(Info info : gTag.getComponents()) {
						if(info.type == Info.INFO_TYPE_COMPONENT) {
							Component ctag = (Component)info;
								if(ctag.name.equalsIgnoreCase("slide")) {
									
									action_slide =
											mMakeViewUtils.makeActionSlideGroupChild(ctag, index, xp, yp);
						root.addView(action_slide);
						// Tracks the newest slide so that a following CHILD group knows where its
						// contents go.
						last_slide = (SlideGroup) action_slide;
						if(mLastSlideGroup != null) {
							mLastSlideGroup.setChildView(((SlideGroup)action_slide));
						}
						
						}
					}

				}
				} else if(gTag.sub_type == Group.CHILD) {	// 안에 child로 데이터가 들어감
					// A CHILD group that appears before any slide is skipped.
					if(last_slide != null)
						mPageMaker.doMakeSubAction(gTag, last_slide.getChildLayout(), 0, 0, PageMaker.TYPE_GROUP_SLIDE_CHILD);
				}
			} else if(group.currentInfo().type == Info.INFO_TYPE_COMPONENT){
				Component cTag = (Component) group.currentInfo();
				if(cTag.name.equalsIgnoreCase("slide")) {
					
					action_slide =
							mMakeViewUtils.makeActionSlideGroupChild(cTag, index, xp, yp);
	root.addView(action_slide);
	if(mLastSlideGroup != null) {
		mLastSlideGroup.setChildView(((SlideGroup)action_slide));
	}
	last_slide = (SlideGroup) action_slide;
	
					
				}
			}
		}
	
	}

	/**
	 * "dir" must be present, or the equalsIgnoreCase call throws NullPointerException. For DIR_LR,
	 * "numOfImage" and "beginIndex" must parse as integers, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	public ActionGroup makeActionSlide(Component cTag, int index, float xp, float yp, int n_type) {
		ActionGroup action_slide = null;
		String url = null;

		if(cTag.mValueTag.get("dir").equalsIgnoreCase("DIR_LR")) { //가로
			int n_num_of_image = Integer.valueOf(cTag.mValueTag.get("numOfImage"));
			int n_begin_number = Integer.valueOf(cTag.mValueTag.get("beginIndex"));
			// For example, numOfImage 1 gives a one-image scroll whose path is used as-is, and
			// numOfImage 5 gives a multi-image scroll.
			if(n_num_of_image == 1) {
				action_slide = new ActionHorizontalScrollOneImage(mContext, index);
				url = getPathTag(cTag.mValueTag.get("path"), n_begin_number, n_num_of_image);
			} else {
				// Sets a flag on PageMaker for multi-image horizontal slides; the existing comment
				// says this makes the layout wrap its content.
				mPageMaker.isNaverRequestLayout = true; // 네이버용 슬라이드... wrap 으로 잡히도록.
				action_slide = new ActionHorizontalScroll(mContext, index);
				// The path is formatted with beginIndex. For example, "p%d" with beginIndex 3
				// becomes "p3" (after Utils.getPathSlash), placed between ROOT_FOLDER and
				// FILE_TAIL.
				url = getPathTag(cTag.mValueTag.get("path"), n_begin_number, n_num_of_image);

			}
		}
		else {
			// Any direction other than DIR_LR builds an ActionNewScroll. Passing 1 as the count
			// makes getPathTag use the path verbatim, with no formatting.
			action_slide = new ActionNewScroll(mContext, index);
			url = getPathTag(cTag.mValueTag.get("path"), 1, 1);
		}
		
		// Popup children are not given the page viewer; every other parent type is.
		if(n_type != PageMaker.TYPE_POPUP_CHILD)
			((SlideGroup)action_slide).setPageViewer(mToolbar.getPageViewer());

		for(String key : cTag.mValueTag.keySet()) {
			action_slide.addAttribute(key, cTag.mValueTag.get(key));
		}
		// slideBlock, x and y are written after the tag's attributes, so they replace any values
		// of the same name taken from the tag.
		String slide = "NO";
		if(mCurrentPage.slideBlock) {
			slide = "YES";
		}
		action_slide.addAttribute("slideBlock", slide);
		// The slide's own action position plus the parent offset, turned into a float string. For
		// example, 100 and 20 give "120.0".
		action_slide.addAttribute("x", action_slide.getActionX() + xp + "");
		action_slide.addAttribute("y", action_slide.getActionY() + yp + "");

		// Runs last so that the layout sees the final attributes and the resolved image URL.
		LayoutUtils.setLayoutRelative(action_slide, url);

		return action_slide;
	}

	/**
	 * Returns a new instance on each call, so no two views share one params object.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public RelativeLayout.LayoutParams getWrapParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A null or empty path gives null. With n_end 1 the path is used literally; otherwise it is a
	 * format pattern filled with n_start. In both cases the result is wrapped in ROOT_FOLDER and
	 * FILE_TAIL.
	 */
	public static String getPathTag(String path,  int n_start, int n_end) {
		String url = null;
		if(path == null || TextUtils.isEmpty(path)) {} 
		else {
			path = Utils.getPathSlash(path);
			if(n_end == 1) {
				url = ViewerInfo.ROOT_FOLDER + path + ViewerInfo.FILE_TAIL;
			} else {
				url = ViewerInfo.ROOT_FOLDER + String.format(path, n_start) + ViewerInfo.FILE_TAIL;
			}
		}
		return url;
	}

}
