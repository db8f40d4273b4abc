/*
 * Imports an app allow-list from an XML file on removable storage into the same shared preferences
 * the selection screen writes. On each broadcast it checks USB storage first and then the SD card,
 * and reads the file's string entries into the list field. It stores them under KEY_CUSTOM_APPS
 * only if parsing succeeded and found at least one entry. Every file check and every parse failure
 * overwrites the error field, and its final value goes into a result broadcast for the updatelist
 * action.
 */
package com.android.launcher2.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateListBroadcastReceiver extends BroadcastReceiver {
/**  解析文件为xml，文件一般在U盘和TF卡中*/
 	
	private final String TAG="UpdateListBroadcastReceiver";
	private final String USB_UPDATELIST_PATH="/mnt/usb_storage/upgrade/custom.app.xml";
	private final String SDCARD_UPDATELIST_PATH="/mnt/sdcard/upgrade/custom.app.xml";
	private String error;
	private SharedPreferences sp;
	private Set<String> list=new HashSet<String>();
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean delFile=false;
		boolean parserListFile=false;

		String file_path=SDCARD_UPDATELIST_PATH;
		// Calls checkFile twice just for logging; each call overwrites error, so the checks below
		// decide its final value.
		Log.e(TAG, "usb_storage["+checkFile(USB_UPDATELIST_PATH)+"]sdcard["+checkFile(SDCARD_UPDATELIST_PATH)+"]");
		// USB wins when both files exist. Example: if USB is missing and the SD card file is
		// present, the USB check sets error to the not-found message, the SD check resets it to
		// null, and the SD file is used and then deleted. If both are missing, error keeps the SD
		// card message.
		if(checkFile(USB_UPDATELIST_PATH)){
			parserListFile=true;
			file_path=USB_UPDATELIST_PATH;
			delFile=false;
		}else if(checkFile(SDCARD_UPDATELIST_PATH)){
			parserListFile=true;
			file_path=SDCARD_UPDATELIST_PATH;
			delFile=true;
		}
		if(parserListFile){
			if(parserFile(file_path)&&list.size()>0){
				sp = context.getSharedPreferences(CustomContact.CUSTOM_APP_PREFERENCE, Context.MODE_PRIVATE);
				sp.edit().putStringSet(CustomContact.KEY_CUSTOM_APPS, list).commit();
			}
		}
		
		// Only the SD card copy is removed, and it is removed whether or not parsing succeeded.
		if(delFile){
			deleteFile(file_path);
		}
		if ("com.android.launcher.updatelist".equals(intent.getAction())) {
			Intent reslutIntent = new Intent("com.android.launcher.updatelist.result");
			if(error!=null){
				reslutIntent.putExtra("error", error);
			}
			context.sendBroadcast(reslutIntent);
		}
		Log.d(TAG, "action: " + intent.getAction() + "  error :" + error);
	}

	private boolean deleteFile(String file_path){
		File file=new File(file_path);
		if(file.isFile()&&file.exists()){
			return file.delete();
		}
		return false;
	}
	private boolean checkFile(String file_path){
		if(file_path==null||file_path.equals("")){
			error="file is null";
		}else{
			File file=new File(file_path);
			if(!file.exists()){
				error="not fount the file :"+file_path;
			}else{
				error=null;
				return true;
			}
		}
		return false;
	}
	
	private boolean parserFile(String file_path){
		XmlPullParser parser = Xml.newPullParser();
		boolean parserSuccess=true;
		 // 解析的文档路径
			try {
				parser.setInput(new FileInputStream(file_path), "UTF-8");
				int type = parser.getEventType();
				// Expects <map><set name="CUSTOM_APPS"><string>entry</string></set></map>, the
				// layout Android uses for a string set in a preferences file.
				while (type != XmlPullParser.END_DOCUMENT){
					switch (type) {
						case XmlPullParser.START_TAG:
							//map
							if("map".equals(parser.getName())){
								// A map start tag throws away anything collected so far, so only
								// entries after it count.
								list.clear();
							//set
							}else if("set".equals(parser.getName())){
								// A set tag without exactly one attribute, name="CUSTOM_APPS",
								// stops parsing at once with a false result, so onReceive saves
								// nothing.
								if(parser.getAttributeCount()==1
										&&"name".equals(parser.getAttributeName(0))
										&&"CUSTOM_APPS".equals(parser.getAttributeValue(0))){
										Log.d(TAG, "start parser...");
								}else{
									
									error="parser error not start";
									parserSuccess=false;
									return parserSuccess;
								}
							
							//string	
							}else if("string".equals(parser.getName())){
								// nextText reads the element's text and leaves the parser on its
								// end tag; the HashSet drops duplicate entries.
								String info=parser.nextText();
								Log.d(TAG, "add "+info);
								list.add(info);
							}
							break;
						case XmlPullParser.END_TAG:
							 if("map".equals(parser.getName())){
								 Log.d(TAG, "end parser ... "+list.size());
							 }
							break;
					}
					type = parser.next();
			} 
		}catch (XmlPullParserException e) {
			error="parser error XmlPullParserException";
			parserSuccess=false;
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) {
			error="parser error FileNotFoundException";
			parserSuccess=false;
			e.printStackTrace();
		} catch (IOException e) {
			error="parser error IOException";
			parserSuccess=false;
			e.printStackTrace();
		}
		return parserSuccess;
	}
}
