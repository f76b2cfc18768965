/*
 * Splits an XML file into one file per action_group element, writing each group's lines to
 * ROOT_FOLDER/xml/<index>.xml and recording that path in mPageXMLList under its zero-based index.
 * One shared instance holds the map, so callers read mPageXMLList after doSeparationXML has run.
 * Lines outside any group are dropped.
 */
package com.telsazo.utils;

import android.util.Log;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.debug.MSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class ActionList {
	private static final String TAG	= "ActionList";
	public HashMap<Integer, String> mPageXMLList = new HashMap<Integer, String>();
	public int StartPage;
	public int EndPage;
	
	/**
	 * Created eagerly with a private constructor, so getInstance always returns this one object.
	 */
	private static final ActionList instance = new ActionList();
	private ActionList() {}
	
	public static ActionList getInstance(){
		return instance;
	}
	
	public void doSeparationXML(String filepath){
		Log.e(TAG, "KDS3393 doSeparationXML");
		
		File dir = new File(ViewerInfo.ROOT_FOLDER+"xml");
		// Splitting runs only when the xml folder is not yet a directory; if it already exists the
		// method returns without reading the input or filling mPageXMLList.
		if(!dir.isDirectory()){
			dir.mkdirs();
			
			FileWriter	inputFile = null;
	        BufferedReader out = null;
	        
	        int index = 0;
			
			try {
				out = new BufferedReader(new FileReader(filepath));
				
				String xmlStr = null;
				String tempStr = "";
				
				OUT_WHILE:
				while ((xmlStr = out.readLine()) != null) {
					// For example, a line <action_group id="a"/> becomes 0.xml on its own, while
					// <action_group id="b"> starts 1.xml, which gathers every following line
					// through </action_group>; a closing tag never matches here because it lacks
					// the literal <action_group.
					if(xmlStr.matches(".*<action_group.*")){
						tempStr = "";
						inputFile = new FileWriter(ViewerInfo.ROOT_FOLDER+"xml/"+index+".xml");
						Log.e(TAG, "KDS3393 file = "+ViewerInfo.ROOT_FOLDER+"xml/"+index+".xml");
						inputFile.write(xmlStr+"\r\n");
						tempStr += xmlStr+"\r\n";
						// This pattern also matches lines that merely end in "/", and this branch
						// moves on to the next line once the file is closed.
						if(xmlStr.matches(".*/>*")){
							inputFile.flush();
							inputFile.close();
							// The stored path is the file's location under ROOT_FOLDER/xml/.
							mPageXMLList.put(index, ViewerInfo.ROOT_FOLDER+"xml/"+index+".xml");
							index++;
							continue OUT_WHILE;
						}else{
							// If the input ends before a closing tag, this loop exits and that
							// group gets no entry in mPageXMLList.
							WHILE:
							while( (xmlStr = out.readLine()) != null ) {
								if(xmlStr.matches(".*</action_group>.*")){
									inputFile.write(xmlStr+"\r\n");
									tempStr += xmlStr+"\r\n";
									inputFile.flush();
									inputFile.close();
									mPageXMLList.put(index, ViewerInfo.ROOT_FOLDER+"xml/"+index+".xml");
									index++;
									break WHILE;
								}
								inputFile.write(xmlStr+"\r\n");
								tempStr += xmlStr+"\r\n";
							}
							continue OUT_WHILE;
						}
					}
				}
				
			} catch (FileNotFoundException fe) {
	        	MSLog.e(TAG, fe);
	        } catch (IOException ie) {
	        	MSLog.e(TAG, ie);
	        }
		}
	}
	
}
