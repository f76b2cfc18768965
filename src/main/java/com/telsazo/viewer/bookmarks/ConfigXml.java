/*
 * Remembers one continue-reading page in an XML file. The page is loaded at construction, and the
 * whole file is rewritten each time setConfig is called. The page stays 0 when the file is
 * missing, has no continue element, or fails to parse before that element is reached. Errors are
 * only logged, so getContinuePage returns whatever value is held in memory.
 */
package com.telsazo.viewer.bookmarks;

import android.util.Log;
import android.util.Xml;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ConfigXml{
    private static final String TAG = "XmlCreateor";
    /**
     * This constant names the continue file, not a bookmark file. Its leading slash is joined
     * directly onto ViewerInfo.ROOT_FOLDER.
     */
    public final static String BOOKMARK_NAME = "/continue.xml";
    
    private long mContinuePage = 0;
    
    public ConfigXml() {
        getConfigXml();
    }
    
    public void setConfig(long pages) {
        // The field is set before the write, so getContinuePage reflects the new page even if
        // saving fails.
        mContinuePage = pages;
        makeConfigXmlFile();
    }
    
    public long getContinuePage() {
        return mContinuePage;
    }
    
    private void getConfigXml(){
        File bookmarkfile = new File(ViewerInfo.ROOT_FOLDER + BOOKMARK_NAME);
        // Logs the path and whether the file exists at error level on every construction.
        Log.e(TAG,"DBG0001_mContinuePage 0 =" + ViewerInfo.ROOT_FOLDER + BOOKMARK_NAME +
                " exists = " + bookmarkfile.exists());
        boolean exists = bookmarkfile.exists();
        try{
            if(exists){
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new FileReader(bookmarkfile));

                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // If several continue elements appear, the page from the last one
                            // wins.
                            if(xpp.getName().equalsIgnoreCase("continue")){
                                mContinuePage = XmlParserUtils.getAttrLong(xpp, "page");
                                MSLog.e(TAG,"DBG0001_mContinuePage 1 = " + mContinuePage);
                            }
                            break;
                    }
                    XmlParserUtils.next(xpp);
                }
            }
        }catch(Exception e){
            MSLog.e(TAG, e);
        }
    }

    private void makeConfigXmlFile() {
        File newxmlfile = new File(ViewerInfo.ROOT_FOLDER + BOOKMARK_NAME);
        try{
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
            // The document is declared standalone and written as UTF-8.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "root");
            serializer.startTag(null, "continue");
            // The file holds a single root/continue element; for example, setConfig(42) writes
            // page="42".
            serializer.attribute(null, "page",String.valueOf(mContinuePage));
            serializer.endTag(null, "continue");
            serializer.endTag(null, "root");
            serializer.endDocument();

            serializer.flush();

            fileos.close();
        } catch(Exception exception){
            MSLog.e(TAG, exception);
        }
    }
}
