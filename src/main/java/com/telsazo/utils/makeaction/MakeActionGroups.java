/*
 * Singleton that turns parsed Group tags into the Android view containers of a book page. Each
 * builder creates a preset container, usually with fill-parent params, then walks the group's
 * children. Components with expected names become views through MakeActionViews or MakeActionSlide
 * and are added, often with a role constant naming their slot. Nested groups go back to
 * PageMaker.doMakeAction or doMakeSubAction, which recurse into this class. setInit must run
 * before any builder; setToolbar must run before the hotspot and popup builders, and setPageRoot
 * before the popup builder. All of this state lives in the one shared instance, so the latest
 * setter call applies to every caller.
 */
package com.telsazo.utils.makeaction;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.MapInfo;
import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.utils.makeaction.tag.Info;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.action_component.ActionImageGroup;
import com.telsazo.viewer.action_component.ActionImageMask;
import com.telsazo.viewer.action_control.AudioGroupController;
import com.telsazo.viewer.action_hotspot.ActionPresetNewHotspot;
import com.telsazo.viewer.action_hotspot.ActionPresetNewHotspot2;
import com.telsazo.viewer.action_media.ActionAudioButton;
import com.telsazo.viewer.action_media.ActionPresetMovie;
import com.telsazo.viewer.action_popup.ActionPresetPopup;
import com.telsazo.viewer.action_popup.PopupChild;
import com.telsazo.viewer.action_preset.ActionPresetAccelerometer;
import com.telsazo.viewer.action_preset.ActionPresetAnimatable;
import com.telsazo.viewer.action_preset.ActionPresetButtonLink;
import com.telsazo.viewer.action_preset.ActionPresetWeb;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionLinear;
import com.telsazo.viewer.base.ActionPageMain;
import com.telsazo.viewer.base.ActionRelative;

public class MakeActionGroups {
	
	private static final String TAG = "MakeActionGroup";
	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it.
	 */
	private static final MakeActionGroups instance = new MakeActionGroups();
	
	private MakeAnimations makeAniUtils;
	private MakeActionViews mMakeViewUtils;
	private MakeActionSlide mMakeSlideUtils;

	private Context mContext;
	private Toolbar mToolbar;
	ActionPageMain mPageRoot;
	
	private PageMaker mPageMaker;
	
	/**
	 * In Android layout params -1 is MATCH_PARENT, so getParams makes views fill their parent in
	 * both directions.
	 */
	private final int LAYOUT_FILL_WIDTH_TYPE = -1;
	private final int LAYOUT_FILL_HEIGHT_TYPE = -1;
	
	private MakeActionGroups(){}
	
	public static MakeActionGroups getInstance(){
		return instance;
	}
	
	/**
	 * The context is later cast to Activity by makeActionPresetPopup, so popups need an Activity
	 * here. The PageMaker's mBook supplies the page width and height used by the page builders.
	 */
	public void setInit(Context mContext, final PageMaker parser){
		this.mContext = mContext;
		makeAniUtils = MakeAnimations.getInstance();
		mMakeViewUtils = MakeActionViews.getInstance();
		mMakeSlideUtils = MakeActionSlide.getInstance();
		mPageMaker = parser;
	}
	
	public void setPageRoot(ActionPageMain pageRoot){
		mPageRoot = pageRoot;
	}
	
	public void setToolbar(Toolbar toolbar){
		mToolbar = toolbar;
	}
	
	/**
	 * Builds the background image path by formatting the page number into the pattern. For
	 * example, "page_%d" with page 3 gives ROOT_FOLDER + "page_3" + FILE_TAIL. The page is sized
	 * to the book with Gallery params because pages are children of a Gallery.
	 */
	public ActionPageMain makeActionRelative(String path, int map_id, int page_number, boolean is_land){
		String imagePath = ViewerInfo.ROOT_FOLDER + String.format(path, page_number) + ViewerInfo.FILE_TAIL;
		ActionPageMain layout = new ActionPageMain(mContext, imagePath, map_id);
		Gallery.LayoutParams params = new Gallery.LayoutParams(mPageMaker.mBook.width, mPageMaker.mBook.height);
		layout.setLayoutParams(params);
		return layout;
	}
	
	/**
	 * Same book-sized Gallery params as makeActionRelative, but the container gets no background
	 * image and no map id.
	 */
	public ActionRelative makeActionMainRelative(String path, int map_id, int page_number, boolean is_land){
		ActionRelative layout = new ActionRelative(mContext);
		Gallery.LayoutParams params = new Gallery.LayoutParams(mPageMaker.mBook.width, mPageMaker.mBook.height);
		layout.setLayoutParams(params);
		return layout;
	}
	
    public ActionPresetAnimatable makeActionPresetAnimatable(Group g, int map_id, float xPosForChild, float yPosForChild){
    	ActionPresetAnimatable layout = new ActionPresetAnimatable(mContext);
    	
    	RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		return layout;
    }
    
    /**
     * Components named web become web views. Every other component is built by PageMaker with the
     * caller's type, and nested groups are built with zero offsets as children.
     */
    public ActionPresetWeb makeActionPresetWeb(Group g, int map_id, float xPosForChild, float yPosForChild, int type){
    	ActionPresetWeb layout = new ActionPresetWeb(mContext);
    	
    	RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		// These wrap-content params (-2 is WRAP_CONTENT) replace the fill params set just above,
		// so the web preset ends up sized to its content.
		params = new RelativeLayout.LayoutParams(-2, -2);
		layout.setLayoutParams(params);
		
		// info type 2 is a component, type 1 is a group
		while(g.nextInfo()) {
			if(g.currentInfo().type == Info.INFO_TYPE_COMPONENT) {
				Component c = (Component) g.currentInfo();
				if(c.name.equalsIgnoreCase("web")){
					layout.addView(mMakeViewUtils.makeActionWeb(c, map_id, xPosForChild, yPosForChild));
				} else {
					mPageMaker.doMakeAction(c, (RelativeLayout) layout, xPosForChild, yPosForChild, type);
				}
			} else if(g.currentInfo().type == Info.INFO_TYPE_GROUP) {
				Group tmp = (Group) g.currentInfo();
				if(type == PageMaker.TYPE_NORMAL)
					type = PageMaker.TYPE_CHILD;
				mPageMaker.doMakeAction(tmp, (RelativeLayout) layout, 0, 0, PageMaker.TYPE_CHILD);
			}
		}
		return layout;
    }
    
    /**
     * Only the first child is examined, and it must be a Component or the cast fails. If its name
     * is not map, null is returned, so callers must handle null.
     */
    public MapInfo makeActionPresetMap(Group g, int map_id, float xPosForChild, float yPosForChild){
    	Component c = (Component) g.getComponent(0);
    	if(c.name.equalsIgnoreCase("map")){
			return mMakeViewUtils.makeActionMap(c, map_id, xPosForChild, yPosForChild);
		}
		return null;
    }
    
	/**
	 * Each movie part is added with a role constant so the preset knows which slot it fills. Parts
	 * with other names are ignored.
	 */
	public ActionPresetMovie makeActionPresetMovie(Group g, int map_id, float xPosForChild, float yPosForChild, int type) {
		ActionPresetMovie layout = new ActionPresetMovie(mContext, type);
		
		RelativeLayout.LayoutParams params = getWrapParams();
		layout.setLayoutParams(params);

		while (g.nextInfo()) {
			if (g.currentInfo().type == Info.INFO_TYPE_COMPONENT) {
				Component c = (Component) g.currentInfo();

				if (c.name.equalsIgnoreCase("movie")) {
					layout.addMovieView(mMakeViewUtils.makeActionMovie(c, map_id,xPosForChild, yPosForChild),ActionPresetMovie.MOVIE_VIEW);
				} else if (c.name.equalsIgnoreCase("button_movie_show")) {
					layout.addMovieView((View) mMakeViewUtils.makeActionButton(c, map_id, xPosForChild, yPosForChild, ActionButtonGroup.SHOW_TYPE), ActionPresetMovie.SHOW_BUTTON);
				} else if (c.name.equalsIgnoreCase("button_movie_hide")) {
					// A hide button is created only when path_off or path_on holds non-empty text;
					// otherwise the movie gets no hide button.
					if((c.mValueTag.get("path_off") != null && !TextUtils.isEmpty(c.mValueTag.get("path_off"))) || (c.mValueTag.get("path_on") != null && !TextUtils.isEmpty(c.mValueTag.get("path_on")))){
						layout.addMovieView((View) mMakeViewUtils.makeActionButton(c, map_id, xPosForChild, yPosForChild, ActionButtonGroup.HIDE_TYPE), ActionPresetMovie.HIDE_BUTTON);
					}
				}

			} else if(g.currentInfo().type == Info.INFO_TYPE_GROUP) {
				Group tmp = (Group) g.currentInfo();
				if(type == PageMaker.TYPE_NORMAL)
					type = PageMaker.TYPE_CHILD;
				mPageMaker.doMakeAction(tmp, (RelativeLayout) layout, 0, 0, PageMaker.TYPE_CHILD);
			}
		}
		
		// Alignment runs after the loop so it sees every slot that was filled.
		layout.setAlignmentView();
		
		return layout;
	}
    
	/**
	 * The image group is wrapped in a linear container, and that wrapper is returned. Nested
	 * groups are positioned using the image group's own child offsets rather than the caller's.
	 */
	public ActionGroup makeActionImageChildGroup(Group g, int map_id, float xPosForChild, float yPosForChild, int type){
		ActionLinear linearLayout = new ActionLinear(mContext);
		ActionImageGroup layout = new ActionImageGroup(mContext);
		linearLayout.addView(layout);
		layout.setLayoutParams(layout.getLayoutParams());
		
		
		int aOffset = 0;
		while (g.nextInfo()) {
			if (g.currentInfo().type == Info.INFO_TYPE_COMPONENT) {
				Component c = (Component) g.currentInfo();
				if (c.name.equalsIgnoreCase("image")) {
					View tmp = (View) mMakeViewUtils.makeActionImage(c, map_id,
							xPosForChild, yPosForChild, type);
					// Each image overwrites aOffset, so the last image component's value wins. If
					// the group has no image component, the value stays 0.
					aOffset = ((ActionGroup) tmp).getValue(1);
					layout.addImageView(tmp);
					if(c.getAnimation() != null){
					      makeAniUtils.makeAnimation(layout,c);
					}
				}
			} else if (g.currentInfo().type == Info.INFO_TYPE_GROUP) {
				Group tmp = (Group) g.currentInfo();
				if (type == PageMaker.TYPE_NORMAL)
					type = PageMaker.TYPE_CHILD;
				mPageMaker.doMakeAction(tmp, (RelativeLayout) layout, layout.getLayoutXForChild(), layout.getLayoutYForChild(), type);
			}
		}
		
		// The offset is stored as a string attribute. For example, a last image value of 12 is
		// stored as "12".
		linearLayout.addAttribute("accelerometerMaxOffset",String.valueOf(aOffset));
		LayoutUtils.setRelativeLayoutParams(linearLayout, -1, -1, -1);
		
		return linearLayout;
	}
	
	public ActionPresetNewHotspot makeActionPresetNewHotspot(Group g, int map_id, float xPosForChild, float yPosForChild){
		// Needs setToolbar to have been called first, since the preset is bound to the toolbar's
		// page viewer.
		ActionPresetNewHotspot layout = new ActionPresetNewHotspot(mContext, mToolbar.getPageViewer());
		RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		return layout;
	}
	
	public ActionPresetNewHotspot2 makeActionPresetNewHotspot2(Group g, int map_id, float xPosForChild, float yPosForChild, int type){
		ActionPresetNewHotspot2 layout = new ActionPresetNewHotspot2(mContext, type);
		
		RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		// Counts only the groups that actually become hotspots, so the orders stay 0, 1, 2… even
		// when other children sit between them. Components are ignored.
		int order = 0;
		for(Info info : g.getComponents()) {
			if(info.type == Info.INFO_TYPE_GROUP) {
				Group tmp = (Group) info;
				// only child groups of sub type 19 or 6 become hotspots
				if(tmp.sub_type == Group.PRESET_hotspot || tmp.sub_type == Group.PRESET_HOTSPOT){
				    layout.addView(mMakeViewUtils.makeActionNewHotspot(tmp, map_id, xPosForChild, yPosForChild, order, type));
				    order++;
				}
			}
		}
		return layout;
	}
	
	public ActionPresetPopup makeActionPresetPopup(Group g, int map_id, float xPosForChild, float yPosForChild, int type){
		// Throws ClassCastException if the context given to setInit is not an Activity. Also needs
		// setToolbar to have been called first.
		ActionPresetPopup layout = new ActionPresetPopup((Activity)mContext, mToolbar.getPageViewer());
		
		RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		PopupChild tChildLayout = null;
		
		for(Info info : g.getComponents()) {
			if(info.type == Info.INFO_TYPE_COMPONENT) {
				Component c = (Component) info;
				if(c.name.equalsIgnoreCase("button_show")){//팝업창을열기위한 버튼
					layout.addPopupView((View)mMakeViewUtils.makeActionButton(c, map_id, xPosForChild, yPosForChild, ActionButtonGroup.SHOW_TYPE),ActionPresetPopup.SHOW_BUTTON);
				}else if(c.name.equalsIgnoreCase("button_hide")){
					// Unlike the show button, the hide button is positioned from the preset's
					// image view coordinates instead of the caller's offsets.
					layout.addPopupView((View)mMakeViewUtils.makeActionButton(c, map_id, layout.getImageView().getActionX(), layout.getImageView().getActionY(), ActionButtonGroup.HIDE_TYPE),ActionPresetPopup.HIDE_BUTTON);
				}else if(c.name.equalsIgnoreCase("image")||c.name.equalsIgnoreCase("popup")){ //배경이미지(팝업모양)	
					ActionGroup parent = mMakeViewUtils.makeActionImage(c, map_id, xPosForChild, yPosForChild, PageMaker.TYPE_NORMAL);
					
					// A linear wrapper (from makeActionImage) gives its child offsets, and a plain
					// image gives its own position. Either way the result becomes the base
					// position for the popup's children. Any other result leaves the child
					// position unchanged.
					if(parent instanceof ActionLinear) {
						float popupxPos = ((ActionLinear) parent).getLayoutXForChild();
						float popupyPos = ((ActionLinear) parent).getLayoutYForChild();
						layout.getPopupLayout().setChildPos(popupxPos, popupyPos);
						
					} else if(parent instanceof ActionImage) {
						float popupxPos = parent.getActionX();
						float popupyPos = parent.getActionY();
						layout.getPopupLayout().setChildPos(popupxPos, popupyPos);
					}
					layout.addPopupView((View)parent, ActionPresetPopup.IMAGE_VIEW);

				}else if(c.name.equalsIgnoreCase("slide")){
					// Slides are also placed relative to the popup image view and go into the
					// popup child slot.
					layout.addPopupView((View)mMakeSlideUtils.makeActionSlide(c, map_id, layout.getImageView().getActionX(), layout.getImageView().getActionY(), type),ActionPresetPopup.POPUP_CHILD_VIEW);
				}
				else if (c.name.equalsIgnoreCase("map")) {
					layout.addPopupView((View)mMakeViewUtils.makeActionMap(c, map_id, xPosForChild,
									yPosForChild), ActionPresetPopup.POPUP_CHILD_VIEW);
				}
			} else if(info.type == Info.INFO_TYPE_GROUP) {
				Group tmp = (Group) info;
				// Nested groups are built inside the popup layout at its child offsets, typed as
				// popup children.
				mPageMaker.doMakeAction(tmp, (RelativeLayout) layout.getPopupLayout(), layout.getPopupLayout().getLayoutXForChild(), layout.getPopupLayout().getLayoutYForChild(), PageMaker.TYPE_POPUP_CHILD);
			}
		}

		// The popup layout is attached to the page root rather than to the preset, so mPageRoot
		// must be set. When there is no popup layout, that step is skipped.
		tChildLayout = layout.getPopupLayout();
		if(tChildLayout != null)
			mPageRoot.addView(tChildLayout);
		layout.setAlignmentView();
		
		return layout;
	}
	
	public ActionGroup makeActionPresetButtonLink(Group g, int map_id, float xPosForChild, float yPosForChild){
		ActionGroup layout;
		// Shortcut: a group holding exactly one button or buttonLink component returns that button
		// itself, with no wrapper container.
		if(g.getCount() == 1 && (((Component) g.getComponent(0)).name.equalsIgnoreCase("button") 
				|| ((Component) g.getComponent(0)).name.equalsIgnoreCase("buttonLink"))) {
			layout = mMakeViewUtils.makeActionButton((Component) g.getComponent(0), map_id, xPosForChild, yPosForChild, ActionButtonGroup.NORMAL_TYPE);
			return layout;
		}
		layout = new ActionPresetButtonLink(mContext);
		RelativeLayout.LayoutParams params = getParams();
		((View) layout).setLayoutParams(params);
		
		// Every child is cast to Component, so a nested group here throws ClassCastException.
		// Children with other names are skipped.
		for(Info info : g.getComponents()) {
			Component tempComponent = (Component) info;
			if(tempComponent.name.equalsIgnoreCase("button") || tempComponent.name.equalsIgnoreCase("buttonLink")){
				((ActionPresetButtonLink)layout).addView((View)mMakeViewUtils.makeActionButton(tempComponent, map_id, xPosForChild, yPosForChild, ActionButtonGroup.NORMAL_TYPE));
			}
		}

		return layout;
	}
	
	/**
	 * For each audio component, all of its value tags are copied onto one shared button. The
	 * button is then laid out from its off path and its main path. If there is no audio component,
	 * the button is returned without layout.
	 */
	public ActionAudioButton makeActionPresetButtonMP3(Group g, int map_id, float xPosForChild, float yPosForChild) {
		ActionAudioButton layout = new ActionAudioButton(mContext);
		for (Info info : g.getComponents()) {
			Component tempComponent = (Component) info;
			if (tempComponent.name.equalsIgnoreCase("audio")) {
				layout.setTag(map_id);
				for (String key : tempComponent.mValueTag.keySet()) {
					layout.addAttribute(key, tempComponent.mValueTag.get(key));
				}
				LayoutUtils.setLayoutRelative(layout,layout.getPathOff(), layout.getPath());
			}
		}
		return layout;
	}
	
	/**
	 * All buttons share one controller and get indices 0, 1, 2… in child order. They are added
	 * straight to the caller's layout, so nothing is returned.
	 */
	public void makeActionPresetButtonMP3Group(Group g, RelativeLayout layout, int map_id, float xPosForChild, float yPosForChild) {
		AudioGroupController gController = new AudioGroupController();
		int idx = 0;
		for (Info info : g.getComponents()) {
			Component tempComponent = (Component) info;
			if (tempComponent.name.equalsIgnoreCase("audio")) {
				ActionAudioButton button = mMakeViewUtils.makeActionMp3Button(tempComponent, map_id, xPosForChild, yPosForChild);
				button.setController(gController, idx++);
				layout.addView(button);
			}
		}
	}
	
	/**
	 * Builds the tracking view from the first child only, which must be a Component.
	 */
	public View makeActionPresetTracking(Group g, int map_id, float xPosForChild, float yPosForChild){
		Component c = (Component) g.getComponent(0);
		return mMakeViewUtils.makeActionTracking(c, map_id, xPosForChild, yPosForChild);
	}
	
	public ActionPresetAccelerometer makeActionPresetAccelerometer(Group g, int map_id, float xPosForChild, float yPosForChild){
		ActionPresetAccelerometer layout = new ActionPresetAccelerometer(mContext);
		
		RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		// An attr component supplies updateInterval. Of the nested groups, only those whose
		// grouptype is CHILD are built, directly into this preset.
		while(g.nextInfo()) {
			if(g.currentInfo().type == Info.INFO_TYPE_COMPONENT) {
				Component tempComponent = (Component) g.currentInfo();
				if(tempComponent.name.equalsIgnoreCase("attr"))
					layout.addAttribute("updateInterval", tempComponent.mValueTag.get("updateInterval"));
			} else if(g.currentInfo().type == Info.INFO_TYPE_GROUP) {
				Group tGroup = (Group) g.currentInfo();
				if (tGroup.grouptype == Group.CHILD) {
					mPageMaker.doMakeSubAction(tGroup, layout, xPosForChild, yPosForChild, PageMaker.TYPE_CHILD);
				}
			}
		}

		return layout;
	}
	
	public ActionImageMask makeActionPresetMask(Group g,int map_id, float xPosForChild, float yPosForChild){
		ActionImageMask layout = new ActionImageMask(mContext);
		RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		while(g.nextInfo()) {
			if(g.currentInfo().type == Info.INFO_TYPE_COMPONENT) {
				Component tempComponent = (Component) g.currentInfo();
				if(tempComponent.name.equalsIgnoreCase("image")
						|| tempComponent.name.equalsIgnoreCase("mask")) {
					// All tags are copied first, then x and y are overwritten with the offset
					// position. For example, an action x of 100 with xPosForChild 20 stores
					// "120.0", because the sum is a float.
					for(String key : tempComponent.mValueTag.keySet()) {
						layout.addAttribute(key, tempComponent.mValueTag.get(key));
					}
					layout.addAttribute("x", (layout.getActionX() + xPosForChild) + "");
					layout.addAttribute("y", (layout.getActionY() + yPosForChild) + "");
	
					LayoutUtils.setLayoutRelative(layout,layout.getPath());
				}
				
			}
		}
		return layout;
	}
	
	/**
	 * Plain fill-parent container; doMakeSubAction fills it with the group's contents using the
	 * given type.
	 */
	public ActionRelative makeActionChild(Group g, int map_id, float xPosForChild, float yPosForChild, int type) {
		ActionRelative layout = new ActionRelative(mContext);

		RelativeLayout.LayoutParams params = getParams();
		layout.setLayoutParams(params);
		
		mPageMaker.doMakeSubAction(g, layout, xPosForChild, yPosForChild, type);
		return layout;
	}
	
	/**
	 * Builds the group's contents straight into the caller's layout instead of a new container.
	 */
	public void makeActionThemePresetBackButton(Group g, RelativeLayout layout, int map_id, float xPosForChild, float yPosForChild, int type) {
		mPageMaker.doMakeSubAction(g, layout, xPosForChild, yPosForChild, type);
	}
	
	public RelativeLayout.LayoutParams getParams(){
		return new RelativeLayout.LayoutParams(LAYOUT_FILL_WIDTH_TYPE, LAYOUT_FILL_HEIGHT_TYPE);
	}
	
	/**
	 * Wrap-content counterpart of getParams, used for the movie preset.
	 */
	public RelativeLayout.LayoutParams getWrapParams(){
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	
}
