/*
 * Keeps one process-wide instance whose public int fields cache Android resource ids found by name
 * at run time. The first getInstance call fills the fields through getResource(Context) using the
 * Context it receives; later calls return the same ids whatever Context they pass. Every lookup
 * goes through the static getResource, which tries the app's own package, then the viewer library
 * package, and yields 0 when neither has the name. The static helpers at the end expose that
 * lookup by resource type, plus a PNG loader and a string reader.
 */
package com.telsazo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ResourceManager {
	private static final String TAG = "ResourceManager";
	/**
	 * Created eagerly when the class loads, but its ids stay 0 until the first getInstance call
	 * fills them.
	 */
	private static final ResourceManager instance = new ResourceManager();

	public static final int REQUEST_GRID_VIEWER_CODE = 1;
	public static final int REQUEST_FULL_SCREEN_MOVIE_CODE = 2;

	/**
	 * Each int field holds a resource id, or 0 while unset or when no resource of that name
	 * exists, since getIdentifier returns 0 for an unknown name.
	 */
	public int msv_magazine_page_list_Draw = 0;
	public int msv_interworking_show_Draw = 0;
	public int msv_scrap_off_Draw = 0;
	public int msv_scrap_on_Draw = 0;
	public int msv_home_Draw = 0;
	public int msv_back_Draw = 0;

	public int top_bar_Draw = 0;
	public int msv_current_thumbnail_Draw = 0;
	public int msv_close_off_Draw = 0;

	public int map_icon = 0;
	public int map_pin = 0;
	public int map_info = 0;

	public int bookmark_clip_Draw = 0;
	public int msv_daltatra_logo_Draw = 0;
	public int msv_fullscreen_stop_Draw = 0;

	/**
	 * Set only after the fill completes and never reset, so ids are looked up once for the life of
	 * the process.
	 */
	private boolean isInit = false;

	public int msv_sns_box_01_Draw = 0;
	public int msv_sns_box_02_Draw = 0;
	public int msv_sns_box_03_Draw = 0;
	public int msv_magazine_mail_Draw = 0;
	public int msv_magazine_twitter_Draw = 0;
	public int msv_magazine_facebook_Draw = 0;

	public int s_btn_common_selector = 0;
	public int s_btn_brightness = 0;
	public int s_btn_info = 0;
	public int s_btn_bookmark = 0;
	public int s_reader_thumnail_view_bg_p_Draw = 0;

	public int s_home_ic_48_readers_hub_Draw = 0;
	public int s_readershub_ver_wood_bg_Draw = 0;
	public int s_reader_scrapbook_shadow_1_9_Draw = 0;

	public int s_thumb_viewer_Str = 0;
	public int s_thumb_viewer_titls_Str = 0;
	public int s_thumb_N_Color = 0;
	public int s_thumb_S_Color = 0;

	public int s_pdf_infobox = 0;
	public int s_pdf_viewer_scrollbox_bg = 0;
	public int s_viewer_scrollbox_dot = 0;
	public int s_viewer_scrollbox_point = 0;


	public int s_ebook_popup_bg_brightness_02 = 0;
	public int s_ebook_popup_title_bg_left = 0;
	public int s_ebook_list_popup_picker = 0;
	public int s_ebook_popup_title_bg_right = 0;
	public int s_popup_icon_brightness_less = 0;
	public int s_popup_icon_brightness_more = 0;
	public int s_custom_seekbar_thumb = 0;
	public int s_custom_seekbar_bg = 0;
	public int s_custom_seekbar_progress = 0;
	public int s_custom_seekbar = 0;
	public int s_brightness_str = 0;
	public int s_brightness_auto_str = 0;

	public int s_viewer_bg = 0;
	public int s_viewer_top_shadow_port = 0;
	public int s_viewer_bottom_shadow_port = 0;
	public int s_viewer_top_shadow_land = 0;
	public int s_viewer_bottom_shadow_land = 0;

	public Typeface s_DroidSansFallback = null;

	// ISP
	public int i_studybook_Draw = 0;
	public int i_search_Draw = 0;
	public int i_note_Draw = 0;
	public int i_bookmark_off_Draw = 0;
	public int i_bookmark_list_Draw = 0;
	public int i_content_list = 0;

	/**
	 * The private constructor limits the class to the single instance reached through getInstance.
	 */
	private ResourceManager() {
	}

	public static ResourceManager getInstance(Context context) {
		// Only the first call's Context matters, because its package name decides where
		// getIdentifier looks first.
		if(!instance.isInit) {
			instance.getResource(context);
			instance.isInit = true;
		}
		return instance;
	}

	/**
	 * Fills the common viewer ids, then DemoResource adds the top bar and page list; fields this
	 * path does not set keep 0.
	 */
	private void getResource(Context context) {
		msv_daltatra_logo_Draw = getResource("msv_daltatra_viewer_logo", "drawable", context);
		msv_interworking_show_Draw = getResource("msv_interworking_show_selector", "drawable", context);
		msv_home_Draw = getResource("msv_home_selector", "drawable", context);
		msv_back_Draw = getResource("msv_back_selector", "drawable", context);
		msv_current_thumbnail_Draw = getResource("msv_thumbnail_box", "drawable", context);
		msv_close_off_Draw = getResource("msv_close_off", "drawable", context);
		map_pin = getResource("msv_map_pin", "drawable", context);
		map_info  = getResource("msv_map_info", "drawable", context);

		msv_fullscreen_stop_Draw = getResource("msv_close_on", "drawable", context);
		DemoResource(context);
	}

	// looks the resource up in the app package first, then in the viewer library package
	private static int getResource(String id, String resourseName, Context context) {
		int resID = context.getResources().getIdentifier(id, resourseName, context.getPackageName());
		// getIdentifier gives 0 for a name it cannot find, so the library package is tried only
		// then. An app drawable named msv_home_selector therefore overrides the library's, and if
		// neither package has the name the result stays 0.
		if(resID <= 0) {
			resID = context.getResources().getIdentifier(id, resourseName, "com.telsazo.spsviewer_lib");
		}

		return resID;
	}

	private void DemoResource(Context context) {
		top_bar_Draw = getResource("msv_top_800_bg", "drawable", context);
		msv_magazine_page_list_Draw = getResource("msv_page_list_selector", "drawable", context);
	}

	/**
	 * Sets the same top bar and page list names as DemoResource, plus the scrap and sharing icons.
	 */
	private void KTResource(Context context) {
		top_bar_Draw = getResource("msv_top_800_bg", "drawable", context);
		msv_magazine_page_list_Draw = getResource("msv_page_list_selector", "drawable", context);
		msv_scrap_on_Draw = getResource("msv_scrap_on", "drawable", context);
		msv_scrap_off_Draw = getResource("msv_scrap_off", "drawable", context);

		msv_magazine_mail_Draw = getResource("msv_magazine_mail", "drawable", context);
		msv_magazine_twitter_Draw = getResource("msv_magazine_twitter", "drawable", context);
		msv_magazine_facebook_Draw = getResource("msv_magazine_facebook", "drawable", context);

		msv_sns_box_01_Draw = getResource("msv_magazine_sns_box_01", "drawable", context);
		msv_sns_box_02_Draw = getResource("msv_magazine_sns_box_02", "drawable", context);
		msv_sns_box_03_Draw = getResource("msv_magazine_sns_box_03", "drawable", context);
	}

	/**
	 * Fills the s_ fields and replaces the page list and scrap ids; s_custom_seekbar is looked up
	 * as a layout and four names as string resources, not drawables.
	 */
	private void samsungResource(Context context) {
		msv_magazine_page_list_Draw = getResource("msv_s_btn_pdf_thumbnail", "drawable", context);
		msv_scrap_off_Draw = getResource("msv_s_btn_brightness_black_press", "drawable", context);
		s_btn_common_selector = getResource("msv_s_btn_common_selector", "drawable", context);
		s_btn_brightness	= getResource("msv_s_btn_brightness_black_press", "drawable", context);
		s_btn_info	= getResource("msv_s_btn_info_black_press", "drawable", context);
		s_btn_bookmark	= getResource("msv_s_btn_bookmark_black_press", "drawable", context);
		msv_scrap_on_Draw = getResource("msv_s_btn_scrap", "drawable", context);
		s_reader_thumnail_view_bg_p_Draw = getResource("msv_s_reader_thumnail_view_bg_p", "drawable", context);
		s_home_ic_48_readers_hub_Draw = getResource("msv_s_home_ic_48_readers_hub", "drawable", context);
		s_readershub_ver_wood_bg_Draw = getResource("msv_s_readershub_ver_wood_bg", "drawable", context);
		s_reader_scrapbook_shadow_1_9_Draw = getResource("msv_s_reader_scrapbook_shadow_1", "drawable", context);

		// 문자열 및 색상
		s_thumb_viewer_Str		= getResource("thumb_viewer_str", "string", context);
		s_thumb_viewer_titls_Str = getResource("thumb_viewer_title_str", "string", context);

		// Unlike their neighbours, these two fields hold packed ARGB colour values from
		// Color.parseColor, not resource ids.
		s_thumb_N_Color = Color.parseColor("#382618");
		s_thumb_S_Color = Color.parseColor("#ebd0b0");

		s_pdf_infobox = getResource("msv_s_pdf_infobox", "drawable", context);
		s_pdf_viewer_scrollbox_bg = getResource("msv_s_pdf_viewer_scrollbox_bg", "drawable", context);
		s_viewer_scrollbox_dot	= getResource("msv_s_viewer_scrollbox_dot", "drawable", context);
		s_viewer_scrollbox_point = getResource("msv_s_viewer_scrollbox_point", "drawable", context);

		s_ebook_popup_bg_brightness_02	= getResource("msv_s_ebook_popup_bg_brightness_02", "drawable", context);
		s_ebook_popup_title_bg_left			= getResource("msv_s_ebook_popup_title_bg_left", "drawable", context);
		s_ebook_list_popup_picker= getResource("msv_s_ebook_list_popup_picker", "drawable", context);
		s_ebook_popup_title_bg_right= getResource("msv_s_ebook_popup_title_bg_right", "drawable", context);
		s_popup_icon_brightness_less= getResource("msv_s_popup_icon_brightness_less", "drawable", context);
		s_popup_icon_brightness_more= getResource("msv_s_popup_icon_brightness_more", "drawable", context);
		s_custom_seekbar_thumb = getResource("msv_s_ebook_slider_normal", "drawable", context);
		s_custom_seekbar_bg = getResource("msv_s_ebook_slider_bg", "drawable", context);
		s_custom_seekbar_progress = getResource("msv_s_ebook_slider_progress", "drawable", context);
		s_custom_seekbar =getResource("s_custom_seekbar", "layout", context);

		s_brightness_str			= getResource("brightness_str", "string", context);
		s_brightness_auto_str	=getResource("brightness_auto_str", "string", context);

		bookmark_clip_Draw=getResource("msv_s_viewer_bookmark", "drawable", context);

		s_viewer_bg									= getResource("msv_s_viewer_bg", "drawable", context);
		s_viewer_top_shadow_port			= getResource("msv_s_viewer_top_shadow_port", "drawable", context);
		s_viewer_bottom_shadow_port 	= getResource("msv_s_viewer_bottom_shadow_port", "drawable", context);
		s_viewer_top_shadow_land			= getResource("msv_s_viewer_top_shadow_land", "drawable", context);
		s_viewer_bottom_shadow_land 	= getResource("msv_s_viewer_bottom_shadow_land", "drawable", context);

	}

	/**
	 * Overrides top_bar_Draw, bookmark_clip_Draw and msv_magazine_page_list_Draw with different
	 * names, so when several fill methods run, the last one decides those shared fields.
	 */
	private void ISPResource(Context context) {
		top_bar_Draw = getResource("msv_i_bar", "drawable", context);
		i_studybook_Draw = getResource("msv_i_studybook", "drawable", context);
		i_search_Draw = getResource("msv_i_search", "drawable", context);
		i_note_Draw = getResource("msv_i_note", "drawable", context);

		bookmark_clip_Draw = getResource("msv_i_bookmark_clip", "drawable", context);
		i_bookmark_off_Draw = getResource("msv_i_bookmark", "drawable", context);
		i_bookmark_list_Draw = getResource("msv_i_bookmark_list", "drawable", context);

		msv_magazine_page_list_Draw = getResource("msv_i_page_list_btn", "drawable", context);
		i_content_list = getResource("msv_i_content_list", "drawable", context);
	}

	/**
	 * Reads a PNG through the class loader, not through Resources, so path is a bare name: "icon"
	 * becomes /res/drawable-mdpi/icon.png, and icon.png is passed as the drawable's source name.
	 */
	public static Drawable getResourceDrawable(Context context, String path) {

		InputStream is = null;
		is = context.getClass().getResourceAsStream("/res/drawable-mdpi/" + path + ".png");
		return Drawable.createFromStream(is, path + ".png");
	}

	/**
	 * Passes the fixed type "id" to the same two-package lookup and returns 0 for an unknown name;
	 * the layout, string and drawable helpers below work the same way with their own types.
	 */
	public static int getResourceViewId(Context c, String strId) {
		return getResource(strId, "id", c);
	}

	public static int getResourceLayoutId(Context c, String strId) {
		return getResource(strId, "layout", c);
	}

	/**
	 * An unknown name gives id 0, and Resources.getString then throws Resources.NotFoundException
	 * instead of returning a value.
	 */
	public static String getResourceString(Context context, String strId) {
		int id = getResourceStringId(context, strId);
		return context.getResources().getString(id);
	}

	public static int getResourceStringId(Context c, String strId) {
		return getResource(strId, "string", c);
	}

	public static int getResourceDrawableId(Context c, String strId) {
		return getResource(strId, "drawable", c);
	}
}
