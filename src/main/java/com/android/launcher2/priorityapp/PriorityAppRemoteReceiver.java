/*
 * Answers two broadcast actions from other apps about the launcher's priority app. Both actions
 * first build the same candidate list in a fixed order: the launcher's own home entry, every
 * launchable activity not excluded, then the legacy shortcuts from MachineShortcutManager. The
 * list action serializes the candidates to JSON, writes them to a timestamped file under the app's
 * files directory and returns the path. The set action looks up the label whose intent URI equals
 * the supplied id and stores it through PriorityMode. Both report back only through the receiver's
 * result extras, so callers read "result" (and "filepath") from the ordered-broadcast reply.
 */
package com.android.launcher2.priorityapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.priorityapp.pref.MachineShortcutInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutManager;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity.ShortcutInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PriorityAppRemoteReceiver extends BroadcastReceiver{
	private static final String TAG = PriorityAppRemoteReceiver.class.getSimpleName();
	/**
	 * Action string for the list request and for the set request; onReceive compares the incoming
	 * action against these exactly.
	 */
	private static final String  ACTION_GET_PRI_APP_LIST = "com.android.launcher.action.GET_PRIORITY_APP_LIST";
	private static final String  ACTION_SET_PRI_APP = "com.android.launcher.action.SET_PRIORITY_APP";
	/**
	 * Extra the set request must carry: the intent URI string of the chosen entry, as produced by
	 * Intent.toUri(0).
	 */
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_FILE_PATH = "filepath";
	private static final String KEY_RESULT = "result";
    /**
     * Result codes are only unique per action. For the list action, -1 means no candidates, -3
     * means the JSON was null and -2 means the file could not be written. For the set action, -1
     * means a missing or unmatched id and -2 means no candidates or the store failed.
     */
    private static final int VALUE_ERROR_FILE_CREATION = -2;
    private static final int VALUE_ERROR_OTHERS_SET_APP = -2;
	private static final int VALUE_ERROR_GET_APPLIST = -1;
	private static final int VALUE_ERROR_OTHERS_GET_LIST = -3;
	private static final int VALUE_SUCCESS = 0;
    private static final int VALUE_ERROR_INVALID_ID = -1;
    private static final String FOLDER_NAME = "applist";

    /**
     * Any other action is logged and ignored, so no result extras are set for it.
     */
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive:" + action);
		if(ACTION_GET_PRI_APP_LIST.equals(action)) {
			receiveGetPriAppList(context, intent);
		} else if(ACTION_SET_PRI_APP.equals(action)) {
			receiveSetPriApp(context, intent);
		}
	}

	/**
	 * Builds the same candidate list the receivers use, in the same order, so the order of entries
	 * matches the JSON and the first-match rule in getAppLabel.
	 */
	public static List<ShortcutInfo> getAppList(Context context) {
		List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
		setLauncher(shortcuts, context);
		setAndroidApps(shortcuts, context);
		setLegacyApps(shortcuts, context);

		return shortcuts;
	}

	/**
	 * Flow: build the candidates, convert them with the current priority id, write the file, then
	 * put the path and a status code into the result extras. Every exit path sets exactly one
	 * status.
	 */
	private void receiveGetPriAppList(Context context, Intent intent) {
		List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
		setLauncher(shortcuts, context);
		setAndroidApps(shortcuts, context);
		setLegacyApps(shortcuts, context);

		if((shortcuts==null) || (shortcuts.isEmpty())){
			setAppListExtraValues(context,"",VALUE_ERROR_GET_APPLIST);
			return;
		}
		Log.i(TAG, "getPriAppList AppListsize :"+shortcuts.size());
		// The currently stored priority intent URI goes into the JSON so the caller can tell which
		// entry is selected.
		String app_intent_uri = PriorityMode.getInstance().getCommonPriorityAppIntentUri(context);
		String jsonStr = convertJson(shortcuts,app_intent_uri);
		if(jsonStr==null){
			// error
			setAppListExtraValues(context,"",VALUE_ERROR_OTHERS_GET_LIST);
			return;
		}else{
			// A null path means the folder or file could not be created or written; the path is
			// left empty in the reply in that case.
			String filepath = createAppListFile(jsonStr, context);
			if(filepath==null){
				setAppListExtraValues(context,"",VALUE_ERROR_FILE_CREATION);
				return;
			}

			setAppListExtraValues(context,filepath,VALUE_SUCCESS);

			return;
		}

	}
	/**
	 * getResultExtras(true) creates the bundle if none exists, so the puts never hit null; the
	 * values reach the sender when the ordered broadcast finishes.
	 */
	private void setAppListExtraValues(Context context,String filepath ,int value){
		Bundle extra = this.getResultExtras(true);
		extra.putString(KEY_FILE_PATH, filepath);
		extra.putInt(KEY_RESULT, value);

		Log.i(TAG, "send GET_PRI_APP_LIST Broadcast"+extra.toString());

		return;
	}

	/**
	 * Wraps the list in PriorityAppList and serializes it, so each entry becomes an id (the intent
	 * URI) and a name (the label).
	 */
	private String convertJson(List<ShortcutInfo> shortcuts,String priority_id){
		PriorityAppList appList = new PriorityAppList(shortcuts,priority_id);
		Gson gson = new GsonBuilder()
		.disableHtmlEscaping()
		.create();

		String retString = gson.toJson(appList);
		Log.i(TAG,"convertJson:"+retString);

		return retString;
	}

	/**
	 * The id is only accepted if it matches a current candidate, so a stale or arbitrary URI is
	 * rejected with -1 before PriorityMode is touched.
	 */
	private void receiveSetPriApp(Context context, Intent intent) {
		String app_id = intent.getStringExtra(KEY_APP_ID);
		Log.i(TAG, "value app_id:" + app_id);
        if(app_id == null) {
            setPriAppExtraValues(context, VALUE_ERROR_INVALID_ID);
			return;
		}
		List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
		setLauncher(shortcuts, context);
		setAndroidApps(shortcuts, context);
		setLegacyApps(shortcuts, context);

		if((shortcuts==null) || (shortcuts.isEmpty())){
			setPriAppExtraValues(context, VALUE_ERROR_OTHERS_SET_APP);
			return;
		}
		Log.i(TAG, "setPriApp AppListsize :"+shortcuts.size());
		// Matching is by exact string equality of the intent URI, so the caller must send back an
		// id exactly as it appeared in the list file.
		String label = getAppLabel(app_id,shortcuts);
		if(label==null){
            setPriAppExtraValues(context, VALUE_ERROR_INVALID_ID);
			return;
		}else{
			// A false return from the store is reported as -2, the same code used for an empty
			// candidate list.
			boolean result = PriorityMode.getInstance().setCommonPriorityApp(context,app_id,label);
			if(!result){
				setPriAppExtraValues(context, VALUE_ERROR_OTHERS_SET_APP);
				return;
			}

			setPriAppExtraValues(context,VALUE_SUCCESS);

			return;
		}

	}

	/**
	 * Same result-extras mechanism as the list reply, but only the status code is set.
	 */
	private void setPriAppExtraValues(Context context,int value){

		Bundle extra = this.getResultExtras(true);
		extra.putInt(KEY_RESULT, value);

		Log.i(TAG, "send SET_PRI_APP Broadcast"+extra.toString());

		return;
	}

	/**
	 * Adds the home entry first, labelled from this app's resources and pointing at the launcher's
	 * own activity, so it is always the first JSON entry.
	 */
	private static void setLauncher(List<ShortcutInfo> shortcuts, Context context) {
		final String AllApp_PACKAGE_NAME = "com.android.launcher";
		final String AllApp_CLASS_NAME = "com.android.launcher2.Launcher";
		if(shortcuts!=null){
			ShortcutInfo shortCutInfo = new ShortcutInfo(context.getString(R.string.all_apps_home_button_label),AllApp_PACKAGE_NAME,AllApp_CLASS_NAME);
			shortcuts.add(shortCutInfo);
		}
	}

	/**
	 * Queries every activity that answers MAIN/LAUNCHER and turns each into an entry with its
	 * loaded label, package and class name.
	 */
	private static void setAndroidApps(List<ShortcutInfo> shortcuts, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if(resolveInfos == null) {
            Log.i(TAG, "resolveInfos is null");
        } else {
	        for (ResolveInfo resolveInfo : resolveInfos) {
	        	// Entries missing activity info, application info or a class name are skipped,
	        	// since the label and component below need them.
	        	if((resolveInfo == null)||
	            (resolveInfo.activityInfo == null)||
	            (resolveInfo.activityInfo.applicationInfo == null)||
	            (resolveInfo.activityInfo.name == null)) {
	            	continue;
	            }

	            String label = resolveInfo.loadLabel(pm).toString();
	            String packageName = resolveInfo.activityInfo.packageName;
	            String className = resolveInfo.activityInfo.name;
	        	Drawable icon = resolveInfo.loadIcon(pm);
	        	// The priority-app preference screen of this very package is left out, as are
	        	// packages that isExcludePackage rejects.
	        	if(!((className.equals(PriorityAppPreferenceActivity.class.getName())) && packageName.equals(context.getPackageName()))){
	        		Log.i(TAG, "setAndroidAppList:packageName=" + packageName);
					Log.i(TAG, "excludeList:" + PriorityAppPreferenceActivity.excludeList);
					// The cast requires the application context to be a LauncherApplication; any
					// other application class would throw ClassCastException here.
					LauncherApplication app = (LauncherApplication) context.getApplicationContext();
					boolean isExPackage = PriorityAppPreferenceActivity.isExcludePackage(app, packageName);
					if (!isExPackage) {
		            	ShortcutInfo shortCutInfo = new ShortcutInfo(label, packageName, className, null);
		                shortcuts.add(shortCutInfo);
					}
	            }
	        }
        }
	}

	/**
	 * Appends each shortcut from MachineShortcutManager using its stored intent and icon. Where a
	 * name id is present, the label is replaced by that string resource of the named package.
	 */
	private static void setLegacyApps(List<ShortcutInfo> shortcuts, Context context) {
		final String MACHINE_PACKAGE_KEY = "jp.co.ricoh.advop.legacyappmanager";

		if (shortcuts != null) {
			List <MachineShortcutInfo> machineShortcutList = MachineShortcutManager.getInstance().getList();
			Iterator<MachineShortcutInfo> it = machineShortcutList.iterator();
			while(it.hasNext()){
				MachineShortcutInfo shortCutInfo = it.next();
				String label = shortCutInfo.getName();
				Drawable icon = shortCutInfo.getIcon();
				Intent intent = shortCutInfo.getIntent();
				String nameID = shortCutInfo.getNameID();
				// Without a name id the stored name is used unchanged.
				if(nameID!=null){
					PackageManager manager = context.getPackageManager();
					Resources resources;
					try {
						resources = manager.getResourcesForApplication(MACHINE_PACKAGE_KEY);
						if(resources!=null){
							// getIdentifier returns 0 when the name is unknown. getString(0) then
							// throws NotFoundException, which is caught, so the stored label is
							// kept. The same holds when the package is not installed
							// (NameNotFoundException).
							int id = resources.getIdentifier(nameID, "string", MACHINE_PACKAGE_KEY);
							Log.i(TAG, "id:" + id);
							String machineAppName = resources.getString(id);
							Log.i(TAG, "setMachineAppList nameId:" + nameID+ ", label:" + label + "->" + machineAppName);
							label = machineAppName;
						}else{
							Log.w(TAG, "setMachineAppList failed. resources:null" + " , nameId:" + nameID+ ", label:" + label);
						}

					} catch (NameNotFoundException e) {
						Log.i(TAG, "setMachineAppList failed. " + " nameId:" + nameID+ ", label:" + label + ", exception:" + e.toString());
					} catch (NotFoundException e) {
						Log.w(TAG, "setMachineAppList failed. " + " nameId:" + nameID+ ", label:" + label + ", exception:" + e.toString());
					}

				}
            	// The entry is added whether or not the resource lookup succeeded.
            	ShortcutInfo scInfo = new ShortcutInfo(label, intent, icon);
                shortcuts.add(scInfo);
            }
		}
	}

	/**
	 * Returns the label of the first entry whose intent URI equals appID, or null when appID is
	 * null or nothing matches.
	 */
	private String getAppLabel(String appID,List<ShortcutInfo> appList) {
		String ret = null;
		if(appID!=null){
			Iterator<ShortcutInfo> it = appList.iterator();
			while(it.hasNext()) {
				ShortcutInfo info = it.next();
				if (info != null) {
					Log.i(TAG, "getAppLabel, shortcutInfo.getIntent():" + info.getIntent().toUri(0));
					// The comparison uses toUri(0), the same form convertJson writes as the id.
					if (appID.equals(info.getIntent().toUri(0))) {
						ret = info.getLabel();
						break;
					}
				}
			}
			Log.i(TAG, "getAppLabel, Lable:" + ret);
		}
		return ret;
	}

	/**
	 * Writes jsonStr as UTF-8 to files/applist/AppList_<timestamp>, replacing any file of that
	 * name, and returns its absolute path or null on any failure.
	 */
	private String createAppListFile(String jsonStr,Context context){
		String filepath;
		// make App List folder
		String files_dir = context.getFilesDir().getAbsolutePath();
		filepath = files_dir+File.separator+FOLDER_NAME;
		File hddFolder = new File(filepath);
		File hddFile ;
		// Read and execute are granted to everyone and write only to the owner, so another app can
		// read the list through the returned path.
		hddFolder.setReadable(true, false);
		hddFolder.setWritable(true, true);
		hddFolder.setExecutable(true, false);

		BufferedWriter bufferedWriter = null;
		try{
			hddFolder.mkdirs();
		}catch(SecurityException ex) {
        	Log.w(TAG, "", ex);
			filepath = null;
			return filepath;
		}

		// The name comes from the current time, so each request normally gets a new file and
		// earlier lists stay on disk.
		String hddFileName = setFileName();
		filepath = filepath + File.separator + hddFileName;
		hddFile = new File(filepath);
    try {
    	// Append is false, so a name collision overwrites the earlier file rather than extending
    	// it.
    	bufferedWriter = new BufferedWriter(
      		new OutputStreamWriter(new FileOutputStream(hddFile,false),"UTF-8"));
    	bufferedWriter.write(jsonStr);
    } catch (FileNotFoundException e) {
    	Log.w(TAG, "", e);
    	filepath = null;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    	filepath = null;
    } catch (IOException e) {
    	Log.w(TAG, "", e);
    	filepath= null;
    }finally {
    	if(bufferedWriter != null){
    		try {
    			bufferedWriter.close();
           	} catch (IOException e) {
           	e.printStackTrace();
        	Log.w(TAG, "", e);
           }
    	}
    }
    // change access file to other user.
    if(filepath!=null) {
    	    // The folder permissions are applied again here, which also covers a folder that did
    	    // not yet exist when they were first set before mkdirs.
    	    hddFile = new File(filepath);
    	    if(hddFile.exists()) {
    	      hddFile.setReadable(true, false);
    	      hddFile.setWritable(true, true);
    	      hddFile.setExecutable(true, false);
    	      hddFile.getParentFile().setReadable(true, false);
    	      hddFile.getParentFile().setWritable(true, true);
    	      hddFile.getParentFile().setExecutable(true, false);
    	    }
    }
		Log.i(TAG, "createAppListFile, filepath :"+filepath);
		return filepath;
	}

	/**
	 * The pattern uses a 24-hour clock and milliseconds; for example 14:05:09.042 gives a name
	 * ending in "_140509042". Two calls within the same millisecond get the same name.
	 */
	private String setFileName(){
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String strDate = simpleDateFormat.format(date);
		String fileName = "AppList_"+strDate;
		return fileName;
	}

	/**
	 * Gson model of the file: priority_func_id and func_priority are written under their
	 * hyphenated SerializedName keys, and the list of entries sits under "func".
	 */
	public static class PriorityAppList{
	   // {"priority-func-id":"","func-priority":{"func":[{"id":"","name":""}]}}
	   @SerializedName("priority-func-id")
	   private String priority_func_id;
	   @SerializedName("func-priority")
	   private Func func_priority;

	   /**
	    * Holds the entry list; the field name "func" becomes the JSON key since it has no
	    * SerializedName.
	    */
	   public static class Func{
		   List<FuncVal> func;
		   public static class FuncVal {
			   private String id;
		       private String name;

		       public FuncVal(String valId,String valName){
		    	   this.id = valId;
		    	   this.name = valName;
		       }

		       public String getId() {
		           return id;
		       }

		       public String getName() {
		           return name;
		       }

		       public void setId(String valId) {
		       	id = valId;
		       }

		       public void setName(String valName) {
		       	name = valName;
		       }
		    }
		   Func(List<FuncVal> funclist){
			   this.func = funclist;
		   }

		   public List<FuncVal> getFuncList(){
			   return this.func;
		   }

		   public void setFuncList(List<FuncVal> valFunc){
			   this.func = valFunc;
		   }
	   }

	   /**
	    * Converts each non-null shortcut into an id/name pair, keeping the input order, then
	    * stores the given priority id, which may be null.
	    */
	   public PriorityAppList (List<ShortcutInfo> appList,String priorityID){
		   List<Func.FuncVal> funcvals = new ArrayList<Func.FuncVal>();

		   Iterator<ShortcutInfo> it = appList.iterator();
		   while(it.hasNext()) {
			   ShortcutInfo info = it.next();
				if (info != null) {
					// The id is the intent URI string, the same value the set action expects back
					// in app_id.
					Func.FuncVal funcval = new Func.FuncVal(info.getIntent().toUri(0),info.getLabel());
					funcvals.add(funcval);
				}
		   }
		   this.func_priority = new Func(funcvals);
		   this.setPriorityFuncId(priorityID);
	   }

	   public Func getFunc(){
		   return func_priority;
	   }
	   public void setFunc(Func valFunc){
		   this.func_priority = valFunc;
	   }
	   public String getPriorityFuncId(){
		   return this.priority_func_id;
	   }
	   public void setPriorityFuncId(String id){
		   this.priority_func_id = id;
	   }

	 }
}
