/*
 * Stores bookmarks in an XML file under ViewerInfo.ROOT_FOLDER, using the inherited map from page
 * to chapter name. The constructor parses any existing file into the map. Each setBookmark or
 * removeBookmark changes the map first and then rewrites the whole file from it, with pages
 * sorted. Read and write errors are logged and swallowed, so the map keeps its state even when the
 * file does not.
 */
package com.telsazo.viewer.bookmarks;

import android.content.Context;
import android.util.Xml;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BookmarkXML extends BookmarkManager{
    private static final String TAG = "XmlCreateor";
    public final static String BOOKMARK_NAME = "bookmark.xml";
    
    public BookmarkXML(Context context) {
        super(context);
        getBookmarkXml();
    }

    @Override
    public void setBookmark(long pages, String chapter, String path) {
        // The chapter is what gets stored; the path argument is not kept by this store.
        mBookmarkList.put(pages, chapter);
        makeBookmarkXmlFile();
    }

    @Override
    public void removeBookmark(long pages) {
        mBookmarkList.remove(pages);
        makeBookmarkXmlFile();
    }

    @Override
    public HashMap<Long, String> getBookmark() {
        return mBookmarkList;
    }

    @Override
    public boolean isBookmark(long pages) {
        return mBookmarkList.get(pages) != null ? true : false;
    }

    private void getBookmarkXml(){
        // If no file exists, the map starts empty.
        File bookmarkfile = new File(ViewerInfo.ROOT_FOLDER + BOOKMARK_NAME);
        boolean exists = bookmarkfile.exists();
        try{
            if(exists){
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new FileReader(bookmarkfile));

                // Any element named page is read, at any depth and in any letter case. A repeated
                // idx keeps the last chapter seen.
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if(xpp.getName().equalsIgnoreCase("page")){
                                long page = XmlParserUtils.getAttrLong(xpp, "idx");
                                String chapter = XmlParserUtils.getAttrString(xpp, "chapter");
                                mBookmarkList.put(page, chapter);
                            }
                            break;
                    }
                    XmlParserUtils.next(xpp);
                }
            }
        }catch(Exception e){
            // A parse error ends the read but keeps the entries already put in the map.
            MSLog.e(TAG, e);
        }
    }

    private void makeBookmarkXmlFile() {
        File newxmlfile = new File(ViewerInfo.ROOT_FOLDER + BOOKMARK_NAME);
        try{
            // createNewFile does nothing when the file exists; opening the output stream truncates
            // it either way, so the old contents are fully replaced.
            newxmlfile.createNewFile();
        }catch(IOException e){
            MSLog.e(TAG, e);
        }
        FileOutputStream fileos = null;
        try{
            fileos = new FileOutputStream(newxmlfile);
        }catch(FileNotFoundException e){
            MSLog.e(TAG, e);
        }
        XmlSerializer serializer = Xml.newSerializer();
        try{
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            // Turns on indented output for the rest of the document.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "root");
            serializer.startTag(null, "bookmark");

            Iterator<Long> iterator = mBookmarkList.keySet().iterator();
            
            ArrayList<Long> keys = new ArrayList<Long>();
            
            while(iterator.hasNext()){
                keys.add(iterator.next());
            }
            
            // The keys are copied out and sorted so pages appear in ascending order; for example,
            // pages {12, 3, 7} are written as 3, 7, 12.
            Collections.sort(keys);
            
            for(long key : keys){
                serializer.startTag(null, "page");
                serializer.attribute(null, "idx", String.valueOf(key));
                String chapter = mBookmarkList.get(key);
                // A null chapter is written as the literal text NULL, so every page element
                // carries a chapter attribute.
                if(chapter != null) {
                    serializer.attribute(null, "chapter",chapter);
                }
                else {
                    serializer.attribute(null, "chapter","NULL");
                }
                serializer.endTag(null, "page");
            }

            serializer.endTag(null, "bookmark");
            serializer.endTag(null, "root");
            serializer.endDocument();

            serializer.flush();

            fileos.close();
        } catch(Exception exception){
            MSLog.e(TAG, exception);
        }
    }
}
