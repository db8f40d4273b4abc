/*
 * Restores launcher data passed in an intent, working in the background. onHandleIntent first
 * checks that the intent carries the expected mId and two arrays of equal length. It then deletes
 * all app widget hosts and walks the arrays pairwise: each preference id picks a target, and the
 * matching item value names the Base64 file to restore from. Database and shared-preference
 * targets are decoded straight into files by importToFile, while the wallpaper id goes through
 * readFile and importWallpaper. Per-item status codes collect in the result field, which the
 * broadcast sent at the end carries back.
 */
package com.android.launcher2;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class ImportService extends IntentService {
	private static final String TAG = "Launcher2:" + ImportService.class.getSimpleName();
	
	/**
	 * These arrays are overwritten by each intent and read only while that call runs;
	 * IntentService handles intents one at a time on a single worker thread.
	 */
	private int[] preferenceId = null;
	private String[] itemValue = null;
	/**
	 * Holds one status per item, index-aligned with preferenceId; an entry whose id matches no
	 * branch stays 0, the same value as IMPORT_FAILURE.
	 */
	private int[] result = null;
	private static final int IMPORT_SUCCESS = 1;
	private static final int IMPORT_FAILURE = 0;
	/**
	 * A multiple of 4, so every full read holds whole Base64 groups and can be decoded on its own;
	 * 98,304 encoded bytes decode to 73,728 bytes.
	 */
	private static final int BUFFER_SIZE = 96 * 1024; // 96K
	private static final String INTENT_ACTION_IMPORT_RETURN = "jp.co.ricoh.advop.impexpservice.IMPORT_RETURN";
	private static final String KEY_RESULT = "result";
	
    public ImportService() {
		super(ImportService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.i(TAG, "Import Start");		
		
		int mId = intent.getIntExtra("mId", 0);
		// Any other id ends the call with no broadcast at all, and so do the null and length
		// checks below.
		if (mId != 502) {
			Log.e(TAG, "This intent is not for launcher.");
			return;
		}
		
		preferenceId = intent.getIntArrayExtra("preferenceId");
		if (preferenceId == null) {
			Log.e(TAG, "preferenceId is null.");
			return;
		}
		
		itemValue = intent.getStringArrayExtra("itemValue");
		if (itemValue == null) {
			Log.e(TAG, "itemValue is null.");
			return;
		}
		
		// The arrays are read pairwise by index, so a mismatch would put a value against the wrong
		// target or run past the shorter array.
		if (preferenceId.length != itemValue.length) {
			Log.e(TAG, "Length of preferenceId not equals length of itemValue.");
			return;
		}
		
		int itemNum =  preferenceId.length;
		result = new int[itemNum];
		
		// prepare for import
		prepareImport();
		
		// Items are independent: a failed item does not stop the loop, and an id matching no
		// branch is skipped with its result left at 0.
		for (int i = 0; i < itemNum; i++) {
			// Import Workspace
			if (preferenceId[i] == 52001) {
				// The output path is whatever ImpExpInfo.dataPath returns for this context and
				// this fixed path.
				result[i] = importToFile(itemValue[i], ImpExpInfo.dataPath(this, "/data/data/com.android.launcher/databases/launcher.db"));
			} 
			// Import DefSharedPref
			else if (preferenceId[i] == 52002) {
				result[i] = importToFile(itemValue[i], ImpExpInfo.dataPath(this, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/DefSharedPref.xml"));
			}
			// Import PrgSharedPref
			else if (preferenceId[i] == 52003) {
				result[i] = importToFile(itemValue[i], ImpExpInfo.dataPath(this, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/PrgSharedPref.xml"));
			} 
			// Import SdkSharedPref
			else if (preferenceId[i] == 52004) {
				result[i] = importToFile(itemValue[i], ImpExpInfo.dataPath(this, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/SdkSharedPref.xml"));
			} 
			// Import Wallpaper
			else if (preferenceId[i] == 52005) {
				// The wallpaper is applied through WallpaperManager rather than written to a
				// target file.
				result[i] = importWallpaper(itemValue[i]);
			}
		}
		
		// Send result broadcast
		sendImportReturnBroadcastIntent();
				
		Log.i(TAG, "Import End");
	}
	
	/**
	 * Prepare for import
	 */
	private void prepareImport() {
		// Delete all AppWidgetHosts
		initAppWidgetId();
	}
	
	/**
	 * Delete all AppWidgetHosts
	 */
	private void initAppWidgetId() {
		// Delete all AppWidgetHosts
		AppWidgetHost.deleteAllHosts();        
	}
	
	/**
	 * Import a Base64 encoded file, decoding it into the output file
	 * @param importedFilePath
	 * @param outputFilePath
	 * @return result	action status
	 */
	private int importToFile (String importedFilePath, String outputFilePath) {
		Log.i(TAG, "importToFile:" + importedFilePath);

		int result = IMPORT_SUCCESS;
		FileInputStream fistream = null;
		BufferedOutputStream bostream = null;
        byte[] tmp = new byte[BUFFER_SIZE];
        int len = 0;
        
        //check file exist
        File importedFile = new File(importedFilePath);
        // A missing input returns failure before any output stream is opened, so the existing
        // target is not touched.
        if (false == importedFile.exists()) {
            Log.e(TAG, "importToFile " + importedFilePath + " is not exists.");
            return IMPORT_FAILURE;
        }
        
        try {          
        	fistream = new FileInputStream(importedFile);
        	// Opening the FileOutputStream truncates the target, so a decode error later in the
        	// loop leaves it holding only the chunks written so far.
        	bostream = new BufferedOutputStream(new FileOutputStream(outputFilePath));

            // Each chunk is decoded separately. For a 100,000-byte file, the first read fills the
            // 98,304-byte buffer and the second returns the last 1,696 bytes, which are copied out
            // so that stale bytes from the previous read are not decoded.
            while ( (len = fistream.read(tmp)) != -1 ) {
            	// full buffer read
            	if (len == BUFFER_SIZE) {
    				byte[] dst = Base64.decode(tmp, Base64.NO_WRAP);
    				bostream.write(dst);
    			} else { // partial buffer read
    				byte[] dst = Base64.decode(Arrays.copyOf(tmp, len), Base64.NO_WRAP);
    				bostream.write(dst);
    			}
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	result = IMPORT_FAILURE;
            Log.e(TAG, "Export " + importedFile.getName() + "Failed!");
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        	result = IMPORT_FAILURE;
            Log.e(TAG, "Export " + importedFile.getName() + "Failed!");
        } finally {
        	// finally close all of streams
            if (fistream != null) {
                try {
                    fistream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
            if (bostream != null) {
                try {
                    bostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }   	

		return result;
	}
	
	/**
	 * Reads the whole encoded file as one string, decodes it, builds a Bitmap and sets it as the
	 * device wallpaper; each stage that fails returns IMPORT_FAILURE.
	 */
	private int importWallpaper (String wallpaperDataFilePath) {
		Log.i(TAG, "importWallpaper");
		
        String encodedWallpaperData = null;
        byte[] decodedWallpaperData = null;
        Bitmap wallpaperBitmap = null;
		int result = IMPORT_SUCCESS;
		
        // Read data from file
		encodedWallpaperData = readFile(wallpaperDataFilePath);
		
		if (encodedWallpaperData == null) {
			Log.e(TAG, "Import Wallpaper Failed! encodedWallpaperData is null.");
			return IMPORT_FAILURE;
		}
		
		// Decode Base64 data to binary data
		try {
			decodedWallpaperData = Base64.decode(encodedWallpaperData, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Import Wallpaper Failed! Base64 decode failed.");
			return IMPORT_FAILURE;
		}
		
		// Transform binary data to Bitmap data
		wallpaperBitmap = BitmapFactory.decodeByteArray(decodedWallpaperData, 0, decodedWallpaperData.length);
		
		if (wallpaperBitmap != null) {
			// Get wallpaperManager instance
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			
			// Set the wallpaper of device as wallpaper
			try {
				wallpaperManager.setBitmap(wallpaperBitmap);
			} catch (IOException e) {
				e.printStackTrace();
				result = IMPORT_FAILURE;
				Log.e(TAG, "Import Wallpaper Failed! Set Bitmap failed!");
			}

		} else {
			Log.e(TAG, "Import Wallpaper Failed! WallpaperBitmap is null.");
			result = IMPORT_FAILURE;
		}

		return result;
	}
	
	/**
	 * Read file
	 * @param filePath
	 * @return fileStr
	 */
	private String readFile(String filePath) {
		// Lines are appended without their terminators, so Base64 text split over several lines
		// becomes one unbroken string for the decoder.
		StringBuffer fileStr = new StringBuffer();
		String addStr = null;
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			
			while ( (addStr = reader.readLine()) != null ) {
				fileStr.append(addStr);
			}
		} catch(IOException e) {
        	e.printStackTrace();
            Log.e(TAG, "FileRead Failed! " + filePath);
            return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileStr.toString();
	}
	
	/**
	 * Send IMPORT_RETURN Broadcast
	 */
	private void sendImportReturnBroadcastIntent() {
    	// The reply repeats mId and carries the int array under KEY_RESULT, with one entry per
    	// requested item in request order.
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(INTENT_ACTION_IMPORT_RETURN);
    	sendIntent.putExtra("mId", 502);
    	sendIntent.putExtra(KEY_RESULT, result);
        sendBroadcast(sendIntent);
        Log.i(TAG, "sendBroadcast end");
    }
}
