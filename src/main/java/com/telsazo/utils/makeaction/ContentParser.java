/*
 * Reads an e-book's XML files into a Book: an optional theme file, the thumbnail table of contents
 * from main_content.xml, and the page and action tree from a content file that may be
 * DRM-decrypted first. Each reader is an XmlPullParser event loop. BookParser hands each
 * action_group to PageParser, which hands each action to actionParser, and actionParser recurses
 * into nested tags. Gaps in page numbering are filled with empty placeholder pages, both in the
 * chapter list and in the page groups. Parsing the info tag writes display size and scale into
 * static Size fields, and doThemeParsing does nothing once BookParser has set book.mIsError.
 */
package com.telsazo.utils.makeaction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import code.samsung.drm.SDRMManager;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.DialogPopupManager;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.AnimationTag;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Chapter;
import com.telsazo.utils.makeaction.tag.ChapterList;
import com.telsazo.utils.makeaction.tag.ChapterPage;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.utils.makeaction.tag.Page;
import com.telsazo.utils.makeaction.tag.PageGroup;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentParser {
	
	final private static String TAG = "ViewerParser";
	
	public static boolean IS_SLIDE_BLOCK = true;
	
	/**
	 * Theme.xml Parsing
	 */
	public static void doThemeParsing(Context context, Book book) {
		// The theme is skipped for a book already marked as errored, and it is also skipped
		// quietly when the file is missing.
		if(!book.mIsError) {
			String themeFile = ViewerInfo.ROOT_FOLDER + "/theme.xml" + ViewerInfo.FILE_TAIL;
			File themePath = new File(themeFile);
			
			// Path check
			if ( themePath.exists() && themePath.isFile() ) {
				ThemeParser themeParser = new ThemeParser(context);
				themeParser.doThemeParser(book, themeFile);
			}
		}
	}
	
	/**
	 * Thumbnail TOC Parsing
	 */
	public static boolean doThumbnail(Context context, Book book) {
		// Returns false after showing an error dialog when main_content.xml is missing or any
		// exception is thrown, and true otherwise.
		try {
			String mainContent = ViewerInfo.ROOT_FOLDER + "/main_content.xml" + ViewerInfo.FILE_TAIL;
			File contentPath = new File(mainContent);
			
			// Path Check
			if ( contentPath.exists() && contentPath.isFile() ) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				Reader reader = null;
				reader = new FileReader(ViewerInfo.ROOT_FOLDER + "/main_content.xml" + ViewerInfo.FILE_TAIL);
				xpp.setInput(reader);
				
				// Parsing value setting
				int chapterIdx = -1;
				boolean bTextIsVersion = false;
				// pageIndex is the next page number expected, starting at 1; chapterIdx starts at
				// -1, so the first chapter tag gives index 0 and pages before any chapter get -1.
				int pageIndex = 1;
				
				while(xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch ( xpp.getEventType() ) {
						case XmlPullParser.START_TAG:
							String name = xpp.getName();
							if ( name.equalsIgnoreCase( "content_info" ) ) {
								book.setMainContentInfo(xpp);
								
							} else if ( name.equalsIgnoreCase( "chapter_list" ) ) { // TOC tag
								// Chapter and page tags rely on chapter_list having come first;
								// otherwise mChapterList is null, the exception is caught below
								// and the open-failed dialog is shown.
								book.mChapterList = new ChapterList(xpp);
								
							} else if ( name.equalsIgnoreCase( "chapter" ) ) { // Chapter tag
								Chapter chapter = new Chapter(xpp);
								chapterIdx++;
								book.mChapterList.addChapter(chapter);
								
							} else if ( name.equalsIgnoreCase( "page" ) ) { // Page tag
								ChapterPage chapterPage;
								// The version read earlier in the same file picks the ChapterPage
								// constructor: at 4.041 or above, placeholder thumbnail path,
								// title and mode are passed too.
								if(Book.main_content_version >= 4.041f) {
									chapterPage = new ChapterPage(chapterIdx, book.mThumbnailPath, book.mTitle, book.mChapterList.mMode, xpp);								
								} else { // older main_content.xml version
									chapterPage = new ChapterPage(chapterIdx, xpp);
								}
								// PageList에 없는 페이지 등록
								if(chapterPage.mPage > pageIndex) {
									// Pages missing from the list become placeholders in the
									// current chapter, e.g. pageIndex 3 and a page numbered 6 add
									// pages 3, 4 and 5, then pageIndex becomes 7; a lower or
									// repeated number adds nothing and resets pageIndex to that
									// number plus one.
									for(int i = pageIndex; i < chapterPage.mPage; i++) {
										ChapterPage skippage = new ChapterPage(chapterIdx, i, book.mThumbnailPath, book.mTitle, book.mChapterList.mMode);
										book.mChapterList.addChapterPage(skippage);
									}
								}
								pageIndex = chapterPage.mPage +1;
								if ( chapterPage != null ) {
									book.mChapterList.addChapterPage(chapterPage);
								}
							} else if( xpp.getName().equalsIgnoreCase( "version" ) ) {
								// Marks the next TEXT event as the version string.
								bTextIsVersion = true;
							}
							break;
						case XmlPullParser.TEXT :
							if(bTextIsVersion) {
								String text = xpp.getText().trim();
								text = text.replace("\n", "");        // delete Enter
								text = text.replace("\r", "");        // delete Enter
								book.setMainContentVersion(text);
								
								bTextIsVersion = false;
							}
							break;
					}
					XmlParserUtils.next(xpp);
				}
				//PageList에 없는 페이지 등록 :마지막페이지에 대한 비교
				if( book.mChapterList == null) {
					// Without any chapter_list, a list is built from placeholders for pages 1 to
					// numOfPage, all in chapter -1.
					book.mChapterList = new ChapterList( 1, 2);
					for(int i = 1; i <= book.numOfPage ; i++) {
						ChapterPage skippage = new ChapterPage(-1, i, book.mThumbnailPath,
								book.mTitle, book.mChapterList.mMode);
						book.mChapterList.addChapterPage(skippage);
					}
				}
				else if(book.mChapterList.getChapterPagesCount() < book.numOfPage) {
					// Fills the tail from the last entry's page number, not from the count, e.g.
					// last page 8 with numOfPage 10 adds pages 9 and 10.
					int lastpageidx = book.mChapterList.getChapterPage(book.mChapterList.getChapterPagesCount()-1).mPage;
					for(int i = lastpageidx +1 ; i <= book.numOfPage ; i++) {
						ChapterPage skippage = new ChapterPage(-1, i, book.mThumbnailPath,
									book.mTitle, book.mChapterList.mMode);
						book.mChapterList.addChapterPage(skippage);
					}
				}
				
				// Debug log 
				if ( MSLog.SHOW_TEST_LOG ) {
					if ( book.mChapterList != null ) {
						book.mChapterList.treeLog();
						book.mChapterList.getChapterPageList();
					}
				}
			} else {
				// Main Content Exist error
				DialogPopupManager.ErrorDialog(context, DialogPopupManager.ERROR_NOT_MAIN_CONTENT);
				return false;
			}
		} catch(Exception e) {
			MSLog.e(TAG, e);
			// Parsing error
			DialogPopupManager.ErrorDialog(context, DialogPopupManager.ERROR_OPEN_FAILED);
			return false;
		}
		return true;
	}
	
	/**
	 * Content Parsing
	 */
	public static boolean BookParser(Context context, Book book, String file,
			boolean backup) {
		try {
			File contentfile = new File(file);
			if (contentfile.exists() && contentfile.isFile()) {

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				Reader reader = null;
				SDRMManager sdrmManager = ImageDownloader.getDRMManager();
				// -99 means no DRM status; a status above 0 or below -99 marks the book as errored
				// and returns false without a dialog.
				int state = -99;
				if (sdrmManager != null) {
					reader = sdrmManager.decryptTextfile(file);
					state = sdrmManager.getDrmStatus();
					if (state > 0
						|| state < -99) {
						book.mIsError = true;
	                 	return false;
					}
				}

				// Plain files are read whole in 2048-char chunks so the ampersands can be
				// rewritten before parsing.
				if (state == -99 && reader == null) {
					StringBuffer sb = new StringBuffer();
					reader = new FileReader(file);
					char[] Buff = new char[2048];
					int nRead = 0;
					while ((nRead = reader.read(Buff)) > 0) {
						sb.append(new String(Buff, 0, nRead));
					}

					// Every '&' is rewritten to "&amp;" so bare ampersands in plain files parse;
					// an ampersand already written as an entity becomes "&amp;amp;" and reaches
					// the text as "&amp;".
					reader = new StringReader(sb.toString().replaceAll("&", "&amp;"));
				}
				xpp.setInput(reader);
				// pagecnt is the next page idx expected, used like pageIndex in doThumbnail.
				int pagecnt=1;
				PageGroup mPageGroup;
				boolean bTextIsVersion = false;

				// Clears the shared failure counter before this parse starts.
				XmlParserUtils.mExceptionCount = 0;
				Page mPage;
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch (xpp.getEventType()) {
					case XmlPullParser.START_TAG:
						if (xpp.getName().equalsIgnoreCase("info")) {
							// The context must be an Activity; otherwise the casts below throw,
							// and the catch marks the book as errored.
							book.setInfoAttr(xpp);
							
							// for orientation fit for image  !Attention
							if (book.isPortraitOrientation)
								((Activity) context)
										.setRequestedOrientation(
												ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
							else
								((Activity) context)
										.setRequestedOrientation(
												ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

							Size size = Utils
									.getDisplaySize((Activity) context);
							int displayOrientation = ((Activity) context)
									.getRequestedOrientation();
							
							// Width and height are swapped to match the requested orientation,
							// e.g. 800x1280 in landscape becomes 1280x800, and a height of 800
							// then becomes 752.
							if (displayOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
								if (size.Width > size.Height) {
									int tmp = size.Width;
									size.Width = size.Height;
									size.Height = tmp;
								}
								if (size.Height == 1280)
									size.Height = 1232; // Special modify (1280/1232)
							} else {
								if (size.Width < size.Height) {
									int tmp = size.Width;
									size.Width = size.Height;
									size.Height = tmp;
								}
								if (size.Height == 800)
									size.Height = 752; // Special modify (800/752)
							}

							// These static values are shared with every later use of Size,
							// including the scaling below.
							Size.DisplayWidth = size.Width;
							Size.DisplayHeight = size.Height;

							// Calculator Scale
							float xScale = (float) Size.DisplayWidth
									/ book.width;
							// The smaller ratio makes the whole page fit, e.g. a 1280x752 display
							// and a 1024x768 book give 1.25 and about 0.979, so Scale is about
							// 0.979.
							float yScale = (float) Size.DisplayHeight
									/ book.height;
							if (xScale < yScale)
								Size.Scale = xScale;
							else
								Size.Scale = yScale;
							Log.e(TAG, "KDS3393 Size.Display = "
									+ Size.DisplayWidth + ":"
									+ Size.DisplayHeight);

							// Scale is worked out from the raw book size first, so the size is
							// converted only after that.
							book.width = book.getScaleNum(book.width);
							book.height = book.getScaleNum(book.height);
							
						} else if (xpp.getName().equalsIgnoreCase(
								"action_group")) {
							// Advancing one event and testing for action_group skips PageParser
							// when the next event names another action_group tag.
							mPage = new Page();
							mPage.setInfoAttr(xpp);
							XmlParserUtils.next(xpp);
							if (!xpp.getName().equalsIgnoreCase(
									"action_group")) {
								PageParser(xpp, mPage); 
							}
							
							// Each page, real or placeholder, gets its own PageGroup with no swipe
							// parent.
							mPage.mSwipeParent = -1;
							mPageGroup = new PageGroup();
							mPageGroup.addPage(mPage);
							
							// PageList에 등록되지 않은 Idx값을 가진 Page처리
							if(mPage.idx > pagecnt)
							{
								// Fills skipped indexes, e.g. pagecnt 2 and idx 4 add empty pages
								// 2 and 3 before page 4.
								for(int i = pagecnt ; i < mPage.idx ; i++)
								{
									Page mSkipPage = new Page();
									mSkipPage.idx = i;
									mSkipPage.mSwipeParent = -1;
									PageGroup mSkipPageGroup = new PageGroup();
									mSkipPageGroup = new PageGroup();
									mSkipPageGroup.addPage(mSkipPage);
									book.addPageGroup(mSkipPageGroup);
								}
							}
							pagecnt = mPage.idx+1;
							
							book.addPageGroup(mPageGroup);
							if (xpp.getName().equalsIgnoreCase(
									"action_group")) {
								// Sends the current event back through the switch without
								// advancing, so an action_group start tag reached by the single
								// step above is not lost.
								continue;
							}
						} else if( xpp.getName().equalsIgnoreCase( "version" ) ) {
							bTextIsVersion = true;
						}
						break;
					case XmlPullParser.TEXT :
						if(bTextIsVersion) {
							String text = xpp.getText().trim();
							text = text.replace("\n", "");        // delete Enter
							text = text.replace("\r", "");        // delete Enter
							book.setVersion(text);
							
							bTextIsVersion = false;
						}      
					}

					// A failed step marks the book as errored and shows error -5; an exception
					// caught below does the same.
					if (!XmlParserUtils.next(xpp)) {
						// xml parsing error
						book.mIsError = true;
						DialogPopupManager.ErrorDialog(context, DialogPopupManager.ERROR_INVALID_CONTENT);
						return false;
					}
				}

				// Reached only when the whole document parsed with no failed step.
				book.treeLog();

			} else {
				// error : not exist path
				// Not exist content error
				DialogPopupManager.ErrorDialog(context, DialogPopupManager.ERROR_NOT_MAIN);
				return false;
			}
		} catch (Exception e) {
			MSLog.e(TAG, e);
			book.mIsError = true;
			DialogPopupManager.ErrorDialog(context, DialogPopupManager.ERROR_INVALID_CONTENT);
			return false;
		}

		return true;
	}


	
	/**
	 * Walks events from the current position and creates one top-level Group per action tag,
	 * handing its contents to actionParser. Because actionParser leaves the parser past the
	 * action's end tag, the loop continues without advancing. It returns on the action_group end
	 * tag and leaves the parser on it; an exception is logged and the page keeps whatever was
	 * already added.
	 */
	public static void PageParser(XmlPullParser xpp, Page page)
	{
		try
		{
			while (xpp.getEventType() != xpp.END_DOCUMENT) {
				switch (xpp.getEventType()) {
					case XmlPullParser.START_TAG:
						if (xpp.getName().equalsIgnoreCase("action"))
						{
							Group mGroup = new Group(xpp, null);
							XmlParserUtils.next(xpp);
							page.addGroup(mGroup);
							actionParser(xpp, mGroup, false); // Parent Group
							continue;
						}	
				}
				if(xpp.getEventType() == xpp.END_TAG)
				{
					String name = xpp.getName();
					// A closing action tag needs no handling here, since actionParser has normally
					// consumed it.
					if(name.equalsIgnoreCase("action"));
					else if(name.equalsIgnoreCase("action_group"))
					{
						return;
					}
				}
				XmlParserUtils.next(xpp);
			}
		}
		catch(Exception e)
		{MSLog.e(TAG, e);}
	}
	
	/**
	 * Builds one group's children: action, child and hotspot tags become nested Groups parsed by
	 * recursion, animation tags attach to the last Component made at this level, and other tags
	 * with attributes become Components. An animation seen before any Component at this level is
	 * dropped, and tags without attributes are skipped. Returns after stepping past this group's
	 * closing tag.
	 */
	public static void actionParser(XmlPullParser xpp, Group parent, boolean isActionRecursion)
	{
		Component component = null;
		
		try
		{		
			while (xpp.getEventType() != xpp.END_DOCUMENT) {
				
				switch (xpp.getEventType()) {
					
					case XmlPullParser.START_TAG:
					{
						String name = xpp.getName();
						
						if(name.equalsIgnoreCase("action")
								|| name.equalsIgnoreCase("child")
								|| name.equalsIgnoreCase("hotspot"))
						{
							Group group = new Group(xpp, parent);
							parent.addComponent(group);
							
							XmlParserUtils.next(xpp);
							actionParser(xpp, group, true);
							// The recursive call has already moved past the nested closing tag, so
							// advancing again here would skip an event.
							continue;
						}
						else if(name.equalsIgnoreCase("animation")
								|| name.equalsIgnoreCase("animation_slide")
								|| name.equalsIgnoreCase("animation_show")
								|| name.equalsIgnoreCase("animation_hide"))
						{
							if(component != null)
							{
								component.addAnimation(new AnimationTag(xpp));	
							}
						}
						else 
						{
							// Tags with no attributes are treated as wrappers and produce no
							// Component.
							if(xpp.getAttributeCount() > 0)
							{
								component = new Component(xpp, parent);
								parent.addComponent(component);
							}
						}
					}
						break;
					
					case XmlPullParser.END_TAG:
					{
						String name = xpp.getName();
						if(name.equalsIgnoreCase("action")
								|| name.equalsIgnoreCase("child")
								|| name.equalsIgnoreCase("hotspot"))
						{
							
							// Steps past the closing tag so the caller's continue resumes on the
							// next event.
							XmlParserUtils.next(xpp);
							return;
						}
					}
					// Other end tags fall through to here and are passed over.
					default:
						break;
				}
				
				XmlParserUtils.next(xpp);
			}
		}
		catch(Exception e)
		{ MSLog.e(TAG, e); }
	}
	
}
