/*
 * Builds the viewer's action views from parsed page tags. Each factory creates one kind of view,
 * copies every key/value of the tag's Component onto it, shifts its x and y by the parent group's
 * offset (gx, gy), then sizes it, most often from its image file, and attaches an animation when
 * the component has one. One shared instance holds the context, the animation and group helpers,
 * the page root, the toolbar and the current page, so calls must come in order: setInit before any
 * factory, setToolbar before makeActionButton, setPageRoot before hotspots that place images on
 * the root and before timers, and setCurrentPage before makeActionSlideGroupChild. Carousel and
 * hotspot builders walk a Group's entries with nextInfo/currentInfo, build images and buttons
 * through the simpler factories, and hand nested groups back to the PageMaker. Most factories
 * return the view for the caller to place, while carousels add themselves to the given parent and
 * the timer is registered on the page root.
 */
package com.telsazo.utils.makeaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.MapInfo;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.utils.makeaction.tag.Info;
import com.telsazo.utils.makeaction.tag.Page;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_component.ActionButton;
import com.telsazo.viewer.action_component.ActionButtonBase;
import com.telsazo.viewer.action_component.ActionButtonToggle;
import com.telsazo.viewer.action_component.ActionGif;
import com.telsazo.viewer.action_component.ActionHorizontalScrollOneImage;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.action_component.ActionNewScroll;
import com.telsazo.viewer.action_component.ActionRuntimeTracking;
import com.telsazo.viewer.action_component.ActionSlideDrag;
import com.telsazo.viewer.action_component.ActionSlidePagingGroupChild;
import com.telsazo.viewer.action_component.ActionTracking;
import com.telsazo.viewer.action_component.ActionWeb;
import com.telsazo.viewer.action_control.ActionTimer;
import com.telsazo.viewer.action_hotspot.ActionPresetNewHotspot;
import com.telsazo.viewer.action_hotspot.HotspotChild;
import com.telsazo.viewer.action_media.ActionAudioButton;
import com.telsazo.viewer.action_media.ActionMovie;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionDefault;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionLinear;
import com.telsazo.viewer.base.ActionPageMain;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.carousel.ActionCarouselCustomScroll;
import com.telsazo.viewer.carousel.ActionCarouselCylinder;
import com.telsazo.viewer.carousel.ActionCarouselRotaryScroll;
import com.telsazo.viewer.carousel.ActionCarouselScroll;

import java.util.ArrayList;

public class MakeActionViews {

    private static final String TAG = "MakeActionView";
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its fields stay
     * unset until setInit and the setters run.
     */
    private static final MakeActionViews instance = new MakeActionViews();
    private Context mContext;
    private PageMaker mPageMaker;
    private MakeActionGroups makeGroupUtils;
    private MakeAnimations makeAniUtils;
    /**
     * Last frame-size estimate computed by makeActionTracking; it stays on the shared instance
     * until the next tracking view is built.
     */
    public float TrackingSize = 0;

    public static MakeActionViews getInstance() {
        return instance;
    }

    private MakeActionViews() {

    }

    /**
     * Must run before any factory, since every view constructor takes mContext and the animation
     * and hotspot steps use the two helpers fetched here. Calling it again replaces the context
     * and page maker for all later calls.
     */
    public void setInit(Context context, PageMaker pageMaker) {
        mContext = context;
        makeAniUtils = MakeAnimations.getInstance();
        makeGroupUtils = MakeActionGroups.getInstance();
        mPageMaker = pageMaker;
    }

    /**
     * Page root that makeActionNewHotspot uses for images of hotspots other than index 0, and that
     * makeActionTimer registers timers on.
     */
    ActionPageMain mPageRoot;

    public void setPageRoot(ActionPageMain pageRoot) {
        mPageRoot = pageRoot;
    }

    /**
     * Handed to every button and asked for its page viewer in makeActionButton, so it must be set
     * before any button is built.
     */
    private Toolbar mToolbar;

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * Read only by makeActionSlideGroupChild, for its slideBlock flag.
     */
    private Page mCurrentPage;

    public void setCurrentPage(Page currentPage) {
        mCurrentPage = currentPage;
    }

    /**
     * Builds an image view and returns either the image itself or, when it would run past the
     * right screen edge, a full-size linear container holding it. Size comes from the tag when its
     * width is positive, otherwise from the bitmap at the image path. addView tells where the
     * result goes, and TYPE_SLIDE_CHILD images are never wrapped.
     */
    public ActionGroup makeActionImage(Component component, int adapterIndex, float gx, float gy,
            int addView) {

        ActionImage action = new ActionImage(mContext);
        action.setTag(adapterIndex);

        // Every tag attribute is copied first, because the offset step below reads the x and y
        // just stored.
        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        // Overwrites the tag position with the group-relative one, e.g. x "100" with gx 20 becomes
        // "120.0".
        action.addAttribute("x", "" + (action.getActionX() + gx));
        action.addAttribute("y", "" + (action.getActionY() + gy));

        // The animation is attached to the image itself, never to a wrapper made below.
        if (component.getAnimation() != null) {
            makeAniUtils.makeAnimation(action, component);
        }
        Size size;
        // A zero or negative tag width means the decoded bitmap sizes the view; if that lookup
        // yields null, no layout params are set below.
        if (action.getActionWidth() <= 0) {
            size = ImageUtils.getSizeOfBitmap(action.getPath());
        } else {
            size = new Size(action.getActionWidth(), action.getActionHeight());
        }
        ActionGroup result;

        // Images wider than the display are wrapped in a linear container
        if (PageMaker.TYPE_SLIDE_CHILD != addView &&
                size != null
                && (size.Width + action.getActionX() > Size.DisplayWidth)) {
            // For example, on a 1080-wide display an image at x 200 with width 1000 reaches 1200,
            // so it is laid out at its own size inside a container that fills its parent and
            // records the child's position.
            ActionLinear actionLinear = new ActionLinear(mContext);
            result = actionLinear;
            LayoutUtils.setRelativeLayoutParams(actionLinear, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            actionLinear.addView(action);
            actionLinear.setChildPos(action.getActionX(), action.getActionY());
            LayoutUtils.setLinearLayoutParams(action, size.Width, size.Height,
                    (int) action.getActionX(), (int) action.getActionY(),
                    -1);
            // The container takes the image's value at index 1 as its accelerometerMaxOffset
            // attribute.
            actionLinear.addAttribute("accelerometerMaxOffset", String.valueOf(action.getValue(1)));
        } else {
            // Fits on screen, or is a slide child: the image gets absolute relative-layout params
            // at its offset position.
            if (size != null) {
                LayoutUtils.setRelativeLayoutParams(action, size.Width, size.Height,
                        action.getActionX(),
                        action.getActionY(), -1);
            }

            result = action;
        }
        return result;
    }

    /**
     * Builds an image inside a HotspotChild container for hotspots. Its size always comes from the
     * bitmap, ignoring any tag width, the container records the child's offset position, and,
     * unlike makeActionImage, the animation goes on the container.
     */
    public HotspotChild makeActionGroupImage(Component component, int adapterIndex, float gx, float gy) {
        HotspotChild huGroup = new HotspotChild(mContext);
        huGroup.setLayoutParams(makeGroupUtils.getParams());
        ActionImage action = new ActionImage(mContext);
        action.setTag(adapterIndex);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        // Computed once and reused for the attributes, the layout params and the container's child
        // position, so all three agree.
        float x = action.getActionX() + gx;
        float y = action.getActionY() + gy;

        action.addAttribute("x", "" + x);
        action.addAttribute("y", "" + y);

        Size size = ImageUtils.getSizeOfBitmap(action.getPath());
        if (size != null) {
            LayoutUtils.setRelativeLayoutParams(action, size.Width, size.Height, x, y,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        huGroup.setChildPos(x, y);

        huGroup.addView(action);
        if (component.getAnimation() != null) {
            makeAniUtils.makeAnimation(huGroup, component);
        }

        return huGroup;
    }

    /**
     * Builds a toggle button when both path_on and path_off are non-empty, else a plain button.
     * The buttonType passed in holds unless a non-empty page or url attribute replaces it, and the
     * button starts INVISIBLE.
     */
    public ActionGroup makeActionButton(Component component, int adapterIndex, float gx, float gy,
            int buttonType) {
        String path = component.mValueTag.get("path");
        String pathOn = component.mValueTag.get("path_on");
        String pathOff = component.mValueTag.get("path_off");
        ActionGroup base;
        if (TextUtils.isEmpty(pathOn) || TextUtils.isEmpty(pathOff)) {
            base = new ActionButton(mContext);
        } else {
            base = new ActionButtonToggle(mContext);
        }

        ((ActionButtonBase) base).setToolbar(mToolbar);
        ((View) base).setTag(adapterIndex);
        ((View) base).setVisibility(View.INVISIBLE);
        // Page and url attributes also set the button type; when both are present, whichever the
        // keySet iteration visits last decides it.
        for (String key : component.mValueTag.keySet()) {
            if (key.equalsIgnoreCase("page")
                    && component.mValueTag.get(key) != null
                    && component.mValueTag.get(key).length() > 0) {
                // Stores the page number zero-based: a tag page of "5" is kept as "4".
                int pagenum = Utils.parseInt(component.mValueTag.get(key), 0) - 1;
                base.addAttribute(key, Integer.toString(pagenum));
                buttonType = ActionButtonGroup.PAGE_LINK_TYPE;
            } else if (key.equalsIgnoreCase("url")
                    && component.mValueTag.get(key) != null
                    && component.mValueTag.get(key).length() > 0) {
                buttonType = ActionButtonGroup.WEB_LINK_TYPE;
                base.addAttribute(key, component.mValueTag.get(key));
            } else {
                base.addAttribute(key, component.mValueTag.get(key));
            }
        }
        base.addAttribute("x", "" + (base.getActionX() + gx));
        base.addAttribute("y", "" + (base.getActionY() + gy));
        // A hide button with neither on nor off image has nothing to size it by, so it covers its
        // whole parent.
        if (buttonType == ActionButtonGroup.HIDE_TYPE && TextUtils.isEmpty(pathOn)
                && TextUtils.isEmpty(
                pathOff)) {
            LayoutUtils.setRelativeLayoutParams((View) base, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            // The image that sizes the button is chosen in order: path, then path_off, then
            // path_on; with none, src stays null for setLayoutRelative.
            String src;
            if (path != null && !TextUtils.isEmpty(path)) {
                src = TagUtils.getFullPath(path);
            } else if (!TextUtils.isEmpty(pathOff)) {
                src = TagUtils.getFullPath(pathOff);
            } else if (!TextUtils.isEmpty(pathOn)) {
                src = TagUtils.getFullPath(pathOn);
            } else {
                src = null;
            }

            LayoutUtils.setLayoutRelative(base, src);
        }

        ((ActionButtonGroup) base).setButtonType(buttonType);
        ((ActionButtonGroup) base).setMainGallery(mToolbar.getPageViewer());

        if (component.getAnimation() != null) {
            makeAniUtils.makeAnimation(base, component);
        }
        return base;
    }

    /**
     * Builds a show button from the tag alone: no gx/gy offset is applied, and the view's own
     * path, path_off or path_on, in that order, is passed to setLayoutRelative as read.
     */
    public ActionButton makeActionButtonShow(Component component, int adapterIndex, float gx, float gy) {
        ActionButton action = new ActionButton(mContext);
        action.setTag(adapterIndex);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        String src;
        if (action.getPath() != null && !TextUtils.isEmpty(action.getPath())) {
            src = action.getPath();
        } else if (!TextUtils.isEmpty(action.getPathOff())) {
            src = action.getPathOff();
        } else if (!TextUtils.isEmpty(action.getPathOn())) {
            src = action.getPathOn();
        } else {
            src = null;
        }

        LayoutUtils.setLayoutRelative(action, src);
        return action;
    }

    /**
     * Builds a scroll carousel from the group's current component, then walks the rest of the
     * group; each CHILD sub-group supplies images that are placed in the given parent and
     * collected in the carousel's image list.
     */
    public boolean makeActionCarousel(RelativeLayout group, Group tagGroup, int adapterIndex, float gx,
            float gy) {

        boolean isParse = false;
        // The group's current info must be the carousel's Component, or this cast throws.
        Component component = (Component) tagGroup.currentInfo();
        ActionCarouselScroll carouselScroll = new ActionCarouselScroll(mContext, adapterIndex);
        for (String key : component.mValueTag.keySet()) {
            carouselScroll.addAttribute(key, component.mValueTag.get(key));
        }
        carouselScroll.addAttribute("x", "" + (carouselScroll.getActionX() + gx));
        carouselScroll.addAttribute("y", "" + (carouselScroll.getActionY() + gy));

        // Advancing the cursor consumes the group's remaining entries; children get the carousel's
        // resolved position as their offset.
        while (tagGroup.nextInfo()) {
            Info info = tagGroup.currentInfo();

            if ((info.type == Info.INFO_TYPE_GROUP) && (((Group) info).grouptype == Group.CHILD)) {
                makeActionCarouselChild(group, carouselScroll.getImageList(), (Group) info, adapterIndex,
                        carouselScroll.getActionX(), carouselScroll.getActionY());
            }
        }

        // Added after its images, so within the RelativeLayout the carousel is drawn above them.
        if (group != null) {
            group.addView(carouselScroll);
        }

        return isParse;
    }

    /**
     * Same steps as makeActionCarousel, building an ActionCarouselCustomScroll into an
     * ActionRelative parent.
     */
    public boolean makeActionCustomCarousel(ActionRelative group, Group tagGroup, int adapterIndex, float gx,
            float gy) {

        boolean isParse = false;
        Component component = (Component) tagGroup.currentInfo();
        ActionCarouselCustomScroll carouselScroll = new ActionCarouselCustomScroll(mContext, adapterIndex);
        for (String key : component.mValueTag.keySet()) {
            carouselScroll.addAttribute(key, component.mValueTag.get(key));
        }
        carouselScroll.addAttribute("x", "" + (carouselScroll.getActionX() + gx));
        carouselScroll.addAttribute("y", "" + (carouselScroll.getActionY() + gy));

        while (tagGroup.nextInfo()) {
            Info info = tagGroup.currentInfo();

            if ((info.type == Info.INFO_TYPE_GROUP) && (((Group) info).grouptype == Group.CHILD)) {
                makeActionCarouselChild(group, carouselScroll.getImageList(), (Group) info, adapterIndex,
                        carouselScroll.getActionX(), carouselScroll.getActionY());
            }
        }

        if (group != null) {
            group.addView(carouselScroll);
        }

        return isParse;
    }

    /**
     * Same steps as makeActionCarousel, building an ActionCarouselCylinder.
     */
    public boolean makeActionCylinderCarousel(RelativeLayout group, Group tagGroup, int adapterIndex, float gx,
            float gy) {

        boolean isParse = false;
        Component component = (Component) tagGroup.currentInfo();
        ActionCarouselCylinder carouselScroll = new ActionCarouselCylinder(mContext, adapterIndex);
        for (String key : component.mValueTag.keySet()) {
            carouselScroll.addAttribute(key, component.mValueTag.get(key));
        }
        carouselScroll.addAttribute("x", "" + (carouselScroll.getActionX() + gx));
        carouselScroll.addAttribute("y", "" + (carouselScroll.getActionY() + gy));

        while (tagGroup.nextInfo()) {
            Info info = tagGroup.currentInfo();

            if ((info.type == Info.INFO_TYPE_GROUP) && (((Group) info).grouptype == Group.CHILD)) {
                makeActionCarouselChild(group, carouselScroll.getImageList(), (Group) info, adapterIndex,
                        carouselScroll.getActionX(), carouselScroll.getActionY());
            }
        }

        if (group != null) {
            group.addView(carouselScroll);
        }

        return isParse;
    }

    /**
     * Same steps as makeActionCarousel, building an ActionCarouselRotaryScroll.
     */
    public boolean makeActionLotaryCarousel(RelativeLayout group, Group tagGroup, int adapterIndex, float gx,
            float gy) {

        boolean isParse = false;
        Component component = (Component) tagGroup.currentInfo();
        ActionCarouselRotaryScroll carouselScroll = new ActionCarouselRotaryScroll(mContext, adapterIndex);
        for (String key : component.mValueTag.keySet()) {
            carouselScroll.addAttribute(key, component.mValueTag.get(key));
        }
        carouselScroll.addAttribute("x", "" + (carouselScroll.getActionX() + gx));
        carouselScroll.addAttribute("y", "" + (carouselScroll.getActionY() + gy));
        while (tagGroup.nextInfo()) {
            Info info = tagGroup.currentInfo();

            if ((info.type == Info.INFO_TYPE_GROUP) && (((Group) info).grouptype == Group.CHILD)) {
                makeActionCarouselChild(group, carouselScroll.getImageList(), (Group) info, adapterIndex,
                        carouselScroll.getActionX(), carouselScroll.getActionY());
            }
        }

        if (group != null) {
            group.addView(carouselScroll);
        }

        return isParse;
    }

    /**
     * Turns each image preset of a CHILD group into a view through makeActionImage with
     * TYPE_NORMAL, so wide images may come back wrapped. Each entry is cast to Group, and only
     * ACTION_PRESET entries of sub type PRESET_IMAGE1 whose first entry is a Component are used;
     * others are skipped.
     */
    public void makeActionCarouselChild(RelativeLayout hGroup, ArrayList<ActionGroup> imageList,
            Group group, int adapterIndex, float gx, float gy) {

        while (group.nextInfo()) {
            Group childGroup = (Group) group.currentInfo();

            if (childGroup.grouptype == Group.ACTION_PRESET && childGroup.sub_type == Group.PRESET_IMAGE1 && childGroup.getCount() > 0
                    && childGroup.getComponent(0).type == Info.INFO_TYPE_COMPONENT) {
                ActionGroup action = makeActionImage((Component) childGroup.getComponent(0), adapterIndex, gx, gy,
                        PageMaker.TYPE_NORMAL);
                // The list belongs to the carousel and is shared by all its CHILD groups, so with
                // three images in total the first stays visible and the second and third are GONE,
                // even when they come from different groups.
                imageList.add(action);
                // Only the first carousel image starts visible
                if (imageList.size() > 1) {
                    ((View) action).setVisibility(View.GONE);
                }
                // Images go into the parent layout, not into the carousel view.
                hGroup.addView((View) action);
            }
        }
    }

    /**
     * Builds a slide-drag view sized from its image path; setLayout runs only after those layout
     * params are set.
     */
    public ActionSlideDrag makeActionSlideDrag(Component component, int adapterIndex, float gx, float gy) {
        ActionSlideDrag action = new ActionSlideDrag(mContext, adapterIndex);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        action.addAttribute("x", "" + (action.getActionX() + gx));
        action.addAttribute("y", "" + (action.getActionY() + gy));

        LayoutUtils.setLayoutRelative(action, action.getPath());
        action.setLayout();

        return action;
    }

    public ActionGif makeActionGif(Component component, int adapterIndex, float gx, float gy) {
        ActionGif action = new ActionGif(mContext);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }
        // Runs after every attribute is copied and before the position is read.
        action.initAttribute();

        float x = action.getActionX() + gx;
        float y = action.getActionY() + gy;

        action.addAttribute("x", "" + x);
        action.addAttribute("y", "" + y);

        // The path is a format pattern filled with beginIndex, e.g. "img_%03d.png" with 5 gives
        // "img_005.png", and that first frame sizes the view.
        String tempPath = action.getPath();
        int beginIndex = Utils.parseInt(component.mValueTag.get("beginIndex"), 0);
        tempPath = String.format(tempPath, beginIndex);
        LayoutUtils.setLayoutRelative(action, tempPath);
        if (component.getAnimation() != null) {
            makeAniUtils.makeAnimation(action, component);
        }

        return action;
    }

    /**
     * Picks the tracking view class from a size estimate of all its frames, then copies
     * attributes, offsets the position and sizes the view from the beginIndex frame as
     * makeActionGif does.
     */
    public View makeActionTracking(Component component, int adapterIndex, float gx, float gy) {

        // Read straight from the tag before any view exists, since these values decide which class
        // is built.
        float width = Utils.parseFloat(component.mValueTag.get("width"));
        float height = Utils.parseFloat(component.mValueTag.get("height"));
        float numOfImage = Utils.parseFloat(component.mValueTag.get("numOfImage"));
        int beginIndex = Utils.parseInt(component.mValueTag.get("beginIndex"), 0);

        // Rough memory estimate (MB) of all frames; decides which tracking view is used
        TrackingSize = (width * height * numOfImage / (1024f * 1024f)) * 3;
        Log.e("MakeActionView", "XYZ7001 totalSize = " + TrackingSize + " size = " + width + ":"
                + height + " numOfImage = " + numOfImage);
        ActionDefault action;
        // Example: 1024 x 768 with 30 frames gives 1024*768*30/1048576 = 22.5, times 3 = 67.5,
        // below 70, so ActionTracking; with 40 frames it is 90, so ActionRuntimeTracking.
        if (TrackingSize < 70) {
            action = new ActionTracking(mContext);
        } else {
            action = new ActionRuntimeTracking(mContext);
        }

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        action.addAttribute("x", "" + (action.getActionX() + gx));
        action.addAttribute("y", "" + (action.getActionY() + gy));

        String tempPath = action.getPath();
        tempPath = String.format(tempPath, beginIndex);

        LayoutUtils.setLayoutRelative(action, tempPath);

        return action;
    }

    /**
     * Web views only receive attributes and the offset position; no layout params are set here.
     */
    public ActionWeb makeActionWeb(Component component, int adapterIndex, float gx, float gy) {
        ActionWeb action = new ActionWeb(mContext);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }
        action.addAttribute("x", "" + (action.getActionX() + gx));
        action.addAttribute("y", "" + (action.getActionY() + gy));
        return action;
    }

    /**
     * Movie views lay themselves out through setLayout once the offset position is stored.
     */
    public ActionMovie makeActionMovie(Component component, int adapterIndex, float gx, float gy) {
        ActionMovie action = new ActionMovie(mContext);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        float x = action.getActionX() + gx;
        float y = action.getActionY() + gy;

        action.addAttribute("x", "" + x);
        action.addAttribute("y", "" + y);

        action.setLayout();

        return action;
    }

    /**
     * The map view receives attributes and the offset position only.
     */
    public MapInfo makeActionMap(Component component, int adapterIndex, float gx, float gy) {
        MapInfo action = new MapInfo(mContext);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        float x = action.getActionX() + gx;
        float y = action.getActionY() + gy;

        action.addAttribute("x", "" + x);
        action.addAttribute("y", "" + y);
        return action;
    }

    /**
     * Builds a hotspot through the group helper, then walks the group's remaining entries: button
     * components become HOTSPOT_TYPE buttons and image components become HotspotChild containers,
     * both added to the hotspot, while nested groups are built by the PageMaker into the hotspot's
     * image group.
     */
    public ActionPresetNewHotspot makeActionNewHotspot(Group group, int adapterIndex, float gx, float gy,
            int hotspotIndex, int addView) {
        ActionPresetNewHotspot hotspot = makeGroupUtils.makeActionPresetNewHotspot(group, adapterIndex, gx, gy);
        hotspot.addAttribute("x", "" + (hotspot.getActionX() + gx));
        hotspot.addAttribute("y", "" + (hotspot.getActionY() + gy));
        hotspot.setHotspotIndex(hotspotIndex);

        while (group.nextInfo()) {
            Info info = group.currentInfo();

            if (info.type == Info.INFO_TYPE_COMPONENT) {
                Component component = (Component) info;
                if (component.name.equalsIgnoreCase("button")) {
                    View actionBtn = (View) makeActionButton(component, adapterIndex, gx, gy,
                            ActionButtonGroup.HOTSPOT_TYPE);
                    hotspot.addView(actionBtn);
                } else if (component.name.equalsIgnoreCase("image")) {
                    HotspotChild huGroup = makeActionGroupImage(component, adapterIndex, gx, gy);
                    hotspot.addView(huGroup);

                    // Images in slide or popup children, or in the first hotspot, stay in the
                    // hotspot; for other hotspots, e.g. index 2 in a normal page build, the image
                    // container is also handed to the page root.
                    if (addView == PageMaker.TYPE_SLIDE_CHILD || addView == PageMaker.TYPE_POPUP_CHILD
                            || hotspotIndex == 0) {
                        hotspot.addViewInHotspot();
                    } else {
                        mPageRoot.addView(huGroup);
                    }
                }
            } else if (info.type == Info.INFO_TYPE_GROUP) {
                Group childGroup = (Group) info;

                // Nested groups are skipped when the hotspot has no image group; otherwise they
                // are laid out from that group's child origin as popup children.
                if (hotspot.getImageGroup() != null) {
                    mPageMaker.doMakeAction(childGroup, hotspot.getImageGroup(),
                            hotspot.getImageGroup().getLayoutXForChild(),
                            hotspot.getImageGroup().getLayoutYForChild(),
                            PageMaker.TYPE_POPUP_CHILD);
                }
            }
        }

        return hotspot;
    }

    /**
     * Picks the slide view from dir and paging: DIR_LR with paging YES (any case) gives a paging
     * group, DIR_LR otherwise a one-image horizontal scroll, and any other dir a new scroll. The
     * tag must carry dir, and paging as well when dir is DIR_LR.
     */
    public View makeActionSlideGroupChild(Component component, int adapterIndex, float gx, float gy) {
        String direction = component.mValueTag.get("dir");
        String hasPage = component.mValueTag.get("paging");
        ActionGroup action;
        if (direction.equals("DIR_LR")) {
            if (hasPage.equalsIgnoreCase("YES")) {
                action = new ActionSlidePagingGroupChild(mContext, adapterIndex);
            } else {
                action = new ActionHorizontalScrollOneImage(mContext, adapterIndex, true);
            }
        } else {
            action = new ActionNewScroll(mContext, adapterIndex, true);
        }
        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        // The current page's slideBlock flag is passed on as YES or NO, so setCurrentPage must
        // have run first.
        String slideBlock = "NO";
        if (mCurrentPage.slideBlock) {
            slideBlock = "YES";
        }
        action.addAttribute("slideBlock", slideBlock);
        action.addAttribute("x", "" + (action.getActionX() + gx));
        action.addAttribute("y", "" + (action.getActionY() + gy));

        // Only a negative width triggers sizing from the bitmap at path, so zero is kept, unlike
        // makeActionImage; if the bitmap size is unavailable, width and height stay as the tag
        // gave them.
        if (action.getActionWidth() < 0) {
            Size size = ImageUtils.getSizeOfBitmap(TagUtils.getFullPath(
                    Utils.getPathSlash(component.mValueTag.get("path"))));

            if (size != null) {
                action.addAttribute("width", "" + size.Width);
                action.addAttribute("height", "" + size.Height);
            }
        }

        return (View) action;
    }

    /**
     * Audio buttons keep their tag position with no gx/gy offset; setLayoutRelative receives both
     * the off image and the normal image path.
     */
    public ActionAudioButton makeActionMp3Button(Component component, int adapterIndex, float gx, float gy) {
        ActionAudioButton action = new ActionAudioButton(mContext);
        action.setTag(adapterIndex);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        LayoutUtils.setLayoutRelative(action, action.getPathOff(), action.getPath());
        return action;
    }

    /**
     * The timer gets no place in the layout: it is built from the tag and registered on the page
     * root, which must already be set.
     */
    public void makeActionTimer(Component component, int adapterIndex, float gx, float gy) {
        ActionTimer action = new ActionTimer(mContext);

        for (String key : component.mValueTag.keySet()) {
            action.addAttribute(key, component.mValueTag.get(key));
        }

        mPageRoot.setActionTimer(action);
    }


}
