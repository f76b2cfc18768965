/*
 * Builds the Android view tree for one page of a book from parsed tag objects. The constructor
 * obtains the view, animation, group, slide and theme helpers through getInstance and hands each
 * of them the context and this PageMaker. makePage picks the Page for an adapter position.
 * doMakePage then creates the page root through the group helper and gives that root and the
 * toolbar to the helpers. Next, each top-level Info goes through doMakeAction, which dispatches on
 * the Info type, the group or sub type, or the component name. Container groups recurse through
 * doMakeSubAction, and flags record when movie or carousel content was built.
 */
package com.telsazo.utils.makeaction;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.utils.makeaction.tag.Info;
import com.telsazo.utils.makeaction.tag.Page;
import com.telsazo.utils.makeaction.tag.PageGroup;
import com.telsazo.utils.makeaction.tag.Theme;
import com.telsazo.viewer.action_preset.ActionPresetSlide;
import com.telsazo.viewer.base.ActionPageMain;

public class PageMaker {
	/**
	 * Layout-context codes passed down as the type argument; the preset dispatch below checks for
	 * TYPE_SLIDE_CHILD, TYPE_POPUP_CHILD and TYPE_GROUP_SLIDE_CHILD to flatten children or build
	 * them differently.
	 */
	public static int TYPE_NORMAL = 1;
	public static int TYPE_CHILD = 2;
	public static int TYPE_POPUP_CHILD = 3;
	public static int TYPE_SLIDE_CHILD = 4;
	public static int TYPE_GROUP_SLIDE_CHILD = 5;
	/**
	 * Cleared at the start of every makePage and set when a movie component or movie preset is
	 * built, so it describes only the most recently built page.
	 */
	public boolean isRequestLayout = false;
	/**
	 * Cleared per makePage like isRequestLayout, and set only when a carousel preset is built.
	 */
	public boolean isNaverRequestLayout = false;
	public Book mBook = null;
	public Toolbar mToolbar = null;

	/**
	 * Stays null when no Book is given; otherwise it is "/" plus the book path, and it is passed
	 * to every page root that is created.
	 */
	private String mPageBackground;
	private ActionPageMain mPageRoot;
	private Context mContext;
	/**
	 * Passed as the adapter index to every helper factory call, so a value set here holds until
	 * the next makePage overwrites it with the position.
	 */
	private int mAdapterIndex;

	private MakeActionViews mMakeViewUtils;
	private MakeAnimations mMakeAniUtils;
	private PageViewer mGallery;
	private MakeActionGroups mMakeGroupUtils;
	private MakeActionSlide mMakeSlideUtils;
	private MakeActionThemes mMakeThemesUtils;

	public PageMaker(Context context, PageViewer gallery, Book book, Toolbar toolbar) {
		mContext = context;
		mGallery = gallery;
		mToolbar = toolbar;
		mBook = book;
		if(mBook != null)
			mPageBackground = "/" + mBook.path;

		mMakeViewUtils = MakeActionViews.getInstance();
		mMakeAniUtils = MakeAnimations.getInstance();
		mMakeGroupUtils = MakeActionGroups.getInstance();
		mMakeSlideUtils = MakeActionSlide.getInstance();
		mMakeThemesUtils = MakeActionThemes.getInstance();

		// Every helper gets its context and this PageMaker before any page is built; the animation
		// helper takes only the context.
		mMakeViewUtils.setInit(mContext, this);
		mMakeAniUtils.setInit(mContext);
		mMakeGroupUtils.setInit(mContext, this);
		mMakeSlideUtils.setInit(mContext, this);
		mMakeThemesUtils.setInit(mContext, this);
	}

	public boolean getRequestLayout() { return this.isRequestLayout; };
	public boolean getNaverRequestLayout() { return this.isNaverRequestLayout; };

	// ----------------------------------------------------------------------
	// * make Page Part
	// ----------------------------------------------------------------------
	public void setAdapterIndex(int adapterIdx)
	{
		mAdapterIndex = adapterIdx;
	}

	public View makePage(PageGroup pageGroup, int position) {
		// Both flags are reset so that callers reading them after makePage see only what this
		// page's content required.
		isRequestLayout = false;
		isNaverRequestLayout = false;

		mAdapterIndex = position;

		// With several pages the one whose idx equals position+1 is chosen, e.g. position 2
		// selects idx 3; if no page matches, the loop ends and null is returned.
		if(pageGroup.getPageCount() > 1)
		{
			// pages are numbered from 1, positions from 0
			for(int i = 0; i < pageGroup.getPages().size(); i++)
			{
				Page tempPage1 = pageGroup.getPages().get(i);
				if(tempPage1.idx == position+1)
					return doMakePage(tempPage1,  true);
			}
		}
		else if(pageGroup.getPageCount() == 1)
		{
			// A single-page group returns its only page for any position, and a count of zero or
			// less falls through to null.
			return doMakePage(pageGroup.getPages().get(0), true);
		}

		return null;
	}

	/**
	 * Order matters here: the current page is set first, then the root is created and shared with
	 * the group, view and slide helpers before any child is built, because the child builders rely
	 * on that root and toolbar. The isSingle flag is passed on to makeActionRelative, and makePage
	 * always passes true.
	 */
	public ActionPageMain doMakePage(Page page, boolean isSingle) {
		mMakeViewUtils.setCurrentPage(page);
		mMakeSlideUtils.setCurrentPage(page);

		mPageRoot = mMakeGroupUtils.makeActionRelative(mPageBackground, mAdapterIndex, page.idx, isSingle);
		mMakeGroupUtils.setPageRoot(mPageRoot);
		mMakeViewUtils.setPageRoot(mPageRoot);
		mMakeSlideUtils.setPageRoot(mPageRoot);

		mMakeGroupUtils.setToolbar(mToolbar);
		mMakeViewUtils.setToolbar(mToolbar);
		mMakeSlideUtils.setToolbar(mToolbar);

		// The tracking counter on the view helper is reset for each page before its components are
		// built.
		mMakeViewUtils.TrackingSize = 0;

		for (int i = 0; i < page.getCount(); i++) {
			Info info = page.getGroup(i);
			// Top-level items start at offset 0,0 with TYPE_NORMAL; nested calls pass the offsets
			// and type on unchanged.
			doMakeAction(info, mPageRoot, 0, 0, TYPE_NORMAL);
		}

		return mPageRoot;
	}


	/**
	 * Builds each child of a group straight into the given container with the caller's offsets and
	 * type, so a flattened preset adds no wrapper view of its own. first() is called before the
	 * nextInfo/currentInfo loop.
	 */
	public void doMakeSubAction(Group group, RelativeLayout comp, float xPosForChild, float yPosForChild, int type) {
		group.first();
		while (group.nextInfo()) {
			Info subInfo = group.currentInfo();
			doMakeAction(subInfo, comp, xPosForChild, yPosForChild, type);
		}
	}

	/**
	 * Same as doMakeSubAction but for the list held by a Theme.
	 */
	public void doMakeActionTheme(Theme group, RelativeLayout comp, float xPosForChild, float yPosForChild, int type) {
		for (Info subInfo : group.getGroup())
		{
			doMakeAction(subInfo, comp, xPosForChild, yPosForChild, type);
		}
	}

	/**
	 * Groups go to makeActionPreset when their grouptype is ACTION_PRESET or CHILD, and to
	 * makeActionTheme when it is ACTION_THEME; other grouptypes build nothing. Component names are
	 * matched case-insensitively in two separate chains, and a name that neither chain knows adds
	 * no view.
	 */
	public void doMakeAction(Info info, RelativeLayout comp, float xPosForChild, float yPosForChild, int type) {
		if (info.type == Info.INFO_TYPE_GROUP) {
			Group group = (Group) info;
			if (group.grouptype == Group.ACTION_PRESET || (group.grouptype == Group.CHILD)) {
				makeActionPreset(group, comp, xPosForChild, yPosForChild, type);

			} else if (group.grouptype == Group.ACTION_THEME) {
				makeActionTheme(group, comp, xPosForChild, yPosForChild, type);
			}
		}
		else if (info.type == Info.INFO_TYPE_COMPONENT) {
			Component component = (Component) info;
			if (component.name.equalsIgnoreCase("image")) {
				comp.addView((View) mMakeViewUtils.makeActionImage(component, mAdapterIndex, xPosForChild, yPosForChild, type));
			} else if (component.name.equalsIgnoreCase("button")) {
				comp.addView((View) mMakeViewUtils.makeActionButton(component, mAdapterIndex, xPosForChild, yPosForChild, type));
			} else if (component.name.equalsIgnoreCase("movie")) {
				// A movie marks the page as needing a layout request before its view is added.
				isRequestLayout = true;
				comp.addView(mMakeViewUtils.makeActionMovie(component, mAdapterIndex, xPosForChild, yPosForChild));
			} else if (component.name.equalsIgnoreCase(("slide"))) {
				comp.addView((View) mMakeSlideUtils.makeActionSlide(component, mAdapterIndex, xPosForChild, yPosForChild, type));
			}else if (component.name.equalsIgnoreCase(("slide_drag"))
					|| component.name.equalsIgnoreCase(("dragslide"))) {
				comp.addView(mMakeViewUtils.makeActionSlideDrag(component, mAdapterIndex, xPosForChild, yPosForChild));
			}

			if (component.name.equalsIgnoreCase("gif")) {
				comp.addView(mMakeViewUtils.makeActionGif(component, mAdapterIndex, xPosForChild, yPosForChild));
			} else if (component.name.equalsIgnoreCase("tracking")) {
				comp.addView(mMakeViewUtils.makeActionTracking(component, mAdapterIndex, xPosForChild, yPosForChild));
			} else if (component.name.equalsIgnoreCase("web")) {
				comp.addView(mMakeViewUtils.makeActionWeb(component, mAdapterIndex, xPosForChild, yPosForChild));
			}else if (component.name.equalsIgnoreCase("timer")) {
				// The timer builder's result is not added to the container; only the call is made.
				mMakeViewUtils.makeActionTimer(component, mAdapterIndex, xPosForChild, yPosForChild);
			}else if (component.name.equalsIgnoreCase("backbutton")) {
				comp.addView(mMakeThemesUtils.makeActionBackButton(component, mAdapterIndex, xPosForChild, yPosForChild, mToolbar, type));
			}
		}
	}

	/**
	 * Routes a preset group by sub_type to its builder. Most builders return a view that is added
	 * to comp. The carousel, MP3 group and slide-group-child builders receive comp and add to it
	 * themselves. PRESET_TIMER builds nothing.
	 */
	private void makeActionPreset(Group actionData, RelativeLayout comp, float xPosForChild, float yPosForChild, int type) {
		if (actionData.sub_type == Group.PRESET_IMAGE1) {
			// Image presets become an image-with-child group only when there are at least two
			// children, the first is a component and the second is a CHILD group, and the preset
			// is not inside a slide; otherwise the children are flattened into comp.
			if (actionData.getCount() > 1
					&& actionData.getComponent(0).type == Info.INFO_TYPE_COMPONENT
					&& actionData.getComponent(1).type == Info.INFO_TYPE_GROUP
					&& ((Group) actionData.getComponent(1)).grouptype == Group.CHILD
					&& type != TYPE_SLIDE_CHILD) {
				comp.addView((View) mMakeGroupUtils.makeActionImageChildGroup(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
			} else {
				doMakeSubAction(actionData, comp, xPosForChild, yPosForChild, type);
			}
		} 
		else if (actionData.sub_type == Group.PRESET_BUTTON_LINK) {
			comp.addView((View) mMakeGroupUtils.makeActionPresetButtonLink(actionData, mAdapterIndex, xPosForChild, yPosForChild));

		} else if (actionData.sub_type == Group.PRESET_SLIDE) {
			// Inside a slide, a nested slide preset is flattened instead of creating another slide
			// view.
			if(type == TYPE_SLIDE_CHILD) {
				doMakeSubAction(actionData, comp, xPosForChild, yPosForChild, type);
			}
			else {
				comp.addView(mMakeSlideUtils.makeActionPresetSlide(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
			}
		} 
		else if(actionData.sub_type == Group.PRESET_CAROUSEL) {
			isNaverRequestLayout = true;
			mMakeSlideUtils.makeGroupCarousel(actionData, comp, mAdapterIndex, xPosForChild, yPosForChild);
		}

		else if (actionData.sub_type == Group.PRESET_BUTTON_MP3) {
			comp.addView(mMakeGroupUtils.makeActionPresetButtonMP3(actionData, mAdapterIndex, xPosForChild, yPosForChild));
		} else if (actionData.sub_type == Group.PRESET_BUTTON_MP3_GROUP) {
			mMakeGroupUtils.makeActionPresetButtonMP3Group(actionData, comp, mAdapterIndex, xPosForChild, yPosForChild);
		} else if (actionData.sub_type == Group.PRESET_MOVIE) {
			isRequestLayout = true;
			comp.addView(mMakeGroupUtils.makeActionPresetMovie(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
		} else if (actionData.sub_type == Group.PRESET_HOTSPOT) {
			// The hotspot builder is passed -1 for its extra index argument.
			comp.addView(mMakeViewUtils.makeActionNewHotspot(actionData, mAdapterIndex, xPosForChild, yPosForChild, -1, type));
		} else if (actionData.sub_type == Group.PRESET_HOTSPOT2) {
			comp.addView(mMakeGroupUtils.makeActionPresetNewHotspot2(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
		} else if (actionData.sub_type == Group.PRESET_POPUP || actionData.sub_type == Group.PRESET_POPUP1 || actionData.sub_type == Group.PRESET_POPUP2
				|| actionData.sub_type == Group.PRESET_POPUP4 || actionData.sub_type == Group.PRESET_POPUP5) {
			// When type is TYPE_SLIDE_CHILD, comp must be an ActionPresetSlide, because it is cast
			// to that class before the popup is added; otherwise a ClassCastException is thrown.
			if(type == TYPE_SLIDE_CHILD) {
				((ActionPresetSlide)comp).addView((View) mMakeSlideUtils.makeActionPresetPopupInSlide(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
			}
			else {
				comp.addView(mMakeGroupUtils.makeActionPresetPopup(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
			}
		} else if (actionData.sub_type == Group.PRESET_DRAG_SLIDE) {
			doMakeSubAction(actionData, comp, xPosForChild, yPosForChild, type);
		} 
		else if (actionData.sub_type == Group.PRESET_WEB) {
			comp.addView(mMakeGroupUtils.makeActionPresetWeb(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
		} 
		else if(actionData.sub_type == Group.PRESET_MAP){
			comp.addView(mMakeGroupUtils.makeActionPresetMap(actionData, mAdapterIndex, xPosForChild, yPosForChild));
		}
		else if (actionData.sub_type == Group.PRESET_GIF) {
			doMakeSubAction(actionData, comp, xPosForChild, yPosForChild, type);
		} else if (actionData.sub_type == Group.PRESET_CHOICE_SLIDE) {		// choice slide
			comp.addView(mMakeSlideUtils.makeActionPresetChoiceSlide(actionData, mAdapterIndex, xPosForChild, yPosForChild));
		} 
		else if (actionData.sub_type == Group.PRESET_SLIDE_GROUP) {
			if(type == TYPE_GROUP_SLIDE_CHILD) {
				mMakeSlideUtils.makeActionPresetSlideGroupChild(actionData, comp, mAdapterIndex, xPosForChild, yPosForChild);
			}
			else {
				comp.addView(mMakeSlideUtils.makeActionPresetSlideGroup(actionData, mAdapterIndex, xPosForChild, yPosForChild));
			}

		} else if (actionData.sub_type == Group.PRESET_TRACKING) {
			comp.addView(mMakeGroupUtils.makeActionPresetTracking(actionData, mAdapterIndex, xPosForChild, yPosForChild));

		} 
		else if(actionData.sub_type == Group.PRESET_ACCELEROMETER){
			comp.addView(mMakeGroupUtils.makeActionPresetAccelerometer(actionData, mAdapterIndex, xPosForChild, yPosForChild));
		}
		else if(actionData.sub_type == Group.PRESET_IMAGE_MASK){
			comp.addView(mMakeGroupUtils.makeActionPresetMask(actionData, mAdapterIndex, xPosForChild, yPosForChild));
		}
		else if(actionData.sub_type == Group.PRESET_TIMER) {

		} else if (actionData.sub_type == Group.CHILD) {
			// Within a popup, a child group is flattened into the popup's container; elsewhere it
			// gets its own child view.
			if(type == TYPE_POPUP_CHILD) {
				doMakeSubAction(actionData, comp, xPosForChild, yPosForChild, type);
			}
			else {
				comp.addView(mMakeGroupUtils.makeActionChild(actionData, mAdapterIndex, xPosForChild, yPosForChild, type));
			}
		}
	}
	
	/**
	 * Background and tools theme groups are flattened into comp. The back-button builder adds to
	 * comp itself, and any other sub_type builds nothing.
	 */
	private void makeActionTheme(Group actionData, RelativeLayout comp, float xPosForChild, float yPosForChild, int type) {
		if(actionData.sub_type == Group.PRESET_BACKGROUND
				|| actionData.sub_type == Group.PRESET_TOOLS) {
			doMakeSubAction(actionData, comp, xPosForChild, yPosForChild, type);
		}
		else if(actionData.sub_type == Group.PRESET_BACKBUTTON) {
			mMakeGroupUtils.makeActionThemePresetBackButton(actionData, comp, mAdapterIndex, xPosForChild, yPosForChild, type);
		}
	}
}
