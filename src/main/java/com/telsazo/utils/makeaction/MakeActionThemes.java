/*
 * Builds theme-level views: the contents of a background group into a given root view, and a back
 * button bound to a toolbar. setInit must run on the shared instance before either builder,
 * because both use the stored context and PageMaker.
 */
package com.telsazo.utils.makeaction;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.theme.Toolbar;
import com.telsazo.theme.standard.ThemeBackButton;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.viewer.base.ActionPageMain;

public class MakeActionThemes {
	private static final String TAG = "MakeActionGroup";

	private static final MakeActionThemes instance = new MakeActionThemes();

	private Context mContext;

	private MakeActionViews mMakeViewUtils;
	ActionPageMain mPageRoot;
	private PageViewer mPageViewer;
	private PageMaker mPageMaker;

	private final int LAYOUT_FILL_WIDTH_TYPE = RelativeLayout.LayoutParams.MATCH_PARENT;
	private final int LAYOUT_FILL_HEIGHT_TYPE = RelativeLayout.LayoutParams.MATCH_PARENT;

	public static MakeActionThemes getInstance() {
		return instance;
	}

	private MakeActionThemes() {

	}

	public void setInit(Context ctx, PageMaker pageMaker) {
		mContext = ctx;
		mPageMaker = pageMaker;
		mMakeViewUtils = MakeActionViews.getInstance();
	}
	
	
	public void setPageRoot(ActionPageMain page) {
		mPageRoot = page;
	}
	
	public void setPageViewer(PageViewer pageViewer) {
		mPageViewer = pageViewer;
	}
	
	/**
	 * Walks the group's own cursor. Type 2 entries are treated as components and type 1 entries as
	 * groups; entries of any other type are skipped.
	 */
	public void makeActionThemeBackground(Group group, RelativeLayout root, int index, float xp, float yp) {
		
		//테마에서 그룹의 main 그룹을 만들어 주어야 한다.
		 while(group.nextInfo()){
			if(group.currentInfo().type == 2){
				Component cTag = (Component) group.currentInfo();
				// "image" components are built as movie views and inserted at index 0, so they sit
				// beneath the other children. All other components and groups go to PageMaker with
				// no offset.
				if(cTag.name.equalsIgnoreCase("image")) {
					//백그라운드는 비디오가 추가될 수 있다..
					root.addView(mMakeViewUtils.makeActionMovie(cTag, index, xp, yp), 0);
				} else {
					mPageMaker.doMakeAction(cTag, root, 0, 0, PageMaker.TYPE_NORMAL);
				}
			}
			else if(group.currentInfo().type == 1){
				Group gTag = (Group)group.currentInfo();
				mPageMaker.doMakeAction(gTag, root, 0, 0, PageMaker.TYPE_CHILD);
			}
		}
	}

	/**
	 * Copies every tag attribute, then overwrites x and y with the offset position. For example, x
	 * 10 with xp 5 becomes "15.0". setLayout runs only after the final coordinates are in place.
	 */
	public ThemeBackButton makeActionBackButton(Component cTag, int index, float xp, float yp,Toolbar toobar, int type) {
		ThemeBackButton action_button = new ThemeBackButton(mContext, toobar);
		
		for(String key : cTag.mValueTag.keySet()) {
			action_button.addAttribute(key, cTag.mValueTag.get(key));
		}
		float n_x = action_button.getActionX() + xp;
		float n_y = action_button.getActionY() + yp;
		action_button.addAttribute("x", n_x + "");
		action_button.addAttribute("y", n_y + "");

		action_button.setLayout();
		action_button.onSelect();
		return action_button;
	}
	

}
