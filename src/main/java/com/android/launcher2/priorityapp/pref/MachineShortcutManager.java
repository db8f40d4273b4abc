/*
 * Holds the process-wide shortcut list as a singleton and applies add, rename, remove and clear
 * requests to it. Entries are identified only by the icon_code and info_0 int extras of their
 * intents. checkSameIntent finds the first entry whose pair matches, and every method that changes
 * an entry goes through it. getList hands out the live list rather than a copy, and no method is
 * synchronized, so all callers share the same list and its order.
 */
package com.android.launcher2.priorityapp.pref;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MachineShortcutManager {
    private static final String TAG = "launcher:" + MachineShortcutManager.class.getSimpleName();

    public static final MachineShortcutManager instance = new MachineShortcutManager();

    private List<MachineShortcutInfo> infoList = new ArrayList<MachineShortcutInfo>();

    public static MachineShortcutManager getInstance(){
        return instance;
    }

    //--------------------------------------
    // 外部からのshortcutのadd要求
    //--------------------------------------
    public void addShortcutInfo(MachineShortcutInfo machineShortcutInfo){
        if(machineShortcutInfo == null){
            Log.w(TAG, "addShortcutInfo failed. machineShortcutInfo:null");
            return;
        }
        // A matching entry is removed and the new one appended, so replacing a shortcut moves it
        // to the end; an info with a null intent never matches and is always appended.
        int index = checkSameIntent(machineShortcutInfo.getIntent());
        if(index >= 0){
            Log.i(TAG, "removeList. index:" + index + ",info:" + infoList.get(index).toString());
            infoList.remove(index);
        }
        infoList.add(machineShortcutInfo);

        Log.i(TAG, "addList. info:" + machineShortcutInfo.toString());
    }

    //--------------------------------------
    // shortcutの名称編集要求
    //--------------------------------------
    public void updateShortcutInfo(MachineShortcutInfo machineShortcutInfo){
        if(machineShortcutInfo == null){
            Log.w(TAG, "updateShortcutInfo failed. machineShortcutInfo:null");
            return;
        }
        // Unlike the other requests, this one dereferences the intent directly, so the info must
        // carry a non-null intent.
        Intent refreshIntent = machineShortcutInfo.getIntent();

        // data情報は「,」区切りで icon_code, info_0 の順
        String uri = refreshIntent.getDataString();
        // For data 12,34 the split gives icon_code 12 and info_0 34, which are written as extras
        // onto the incoming intent and become its match key; no data, or fewer than two fields,
        // leaves the extras unchanged.
        String[] param = (uri != null) ? uri.split(",") : new String[0];
        Log.i(TAG, "getDataString:" + uri);
        if(param.length > 1){
            try{
                // Both values are parsed before either is stored, so a non-numeric field, as in
                // 12,x, leaves both extras unset.
                int icon_code = Integer.valueOf(param[0]);
                int info_0 = Integer.valueOf(param[1]);
                refreshIntent.putExtra("icon_code", icon_code);
                refreshIntent.putExtra("info_0", info_0);
                Log.i(TAG, "icon_code:" + param[0] + ",info_0" + param[1]);
            }catch(NumberFormatException e){
                Log.w(TAG, "invalid param. icon_code:" + param[0] + ",info_0" + param[1] + "e:" + e.toString());
            }
        }else{
            Log.w(TAG, "invalid param. length:" + param.length + " param:" + Arrays.toString(param));
        }

        int index = checkSameIntent(refreshIntent);
        // リストにないアプリは動作不要
        if(index >= 0){
            // Only the name comes from the request; the stored intent, icon and nameId are kept,
            // and the entry is replaced in place so its position does not change.
            MachineShortcutInfo preInfo = infoList.get(index);
            MachineShortcutInfo newInfo = new MachineShortcutInfo(machineShortcutInfo.getName(),
                               preInfo.getIntent(),
                               preInfo.getIcon(),
                               preInfo.getNameID());
            Log.i(TAG, "updateList. info:" + newInfo.toString());
            infoList.set(index, newInfo);
        }else{
            Log.i(TAG, "ignore. unkown intent.");
        }
    }

    //--------------------------------------
    // shortcutの削除要求
    //--------------------------------------
    public void removeShortcutInfo(MachineShortcutInfo machineShortcutInfo){
        if(machineShortcutInfo == null){
            Log.w(TAG, "removeShortcutInfo failed. machineShortcutInfo:null");
            return;
        }
        // Only the first entry with a matching pair is removed; a later entry with the same pair
        // stays in the list.
        int index = checkSameIntent(machineShortcutInfo.getIntent());
        if(index >= 0){
            Log.i(TAG, "removeList. index:" + index + ",info:" + infoList.get(index).toString());
            infoList.remove(index);
        }else{
            Log.w(TAG, "removeShortcutInfo failed. unknownApp.");
        }
    }

    //--------------------------------------
    // 全shortcutのクリア
    //--------------------------------------
    public void clearShortcutInfo(){
        Log.i(TAG, "clearShortcutInfo");
        infoList.clear();
    }

    //--------------------------------------
    // 取得
    //--------------------------------------
    public List<MachineShortcutInfo> getList(){
        return infoList;
    }

    //--------------------------------------
    // intentが既存のリストと比較して同じかどうか
    //--------------------------------------
    public int checkSameIntent(Intent targetIntent){
        // Returns the index of the first non-null entry whose intent matches, or -1 when none
        // does, which includes an empty list or a null target.
        int index = -1;
        Log.i(TAG, "checkSameIntent listSize:" + infoList.size());
        for(int i=0; i<infoList.size(); i++){
            MachineShortcutInfo existInfo = infoList.get(i);
            if(existInfo != null){
                Intent existIntent = existInfo.getIntent();
                if(isSameIntent(targetIntent, existIntent)){
                    Log.i(TAG, "same intent. index:" + i);
                    index = i;
                    break;
                }
            }else{
                Log.i(TAG, "list:null index:" + i);
            }
        }
        return index;
    }

    //--------------------------------------
    // intentが比較して同じかどうか
    //--------------------------------------
    private boolean isSameIntent(Intent intent1, Intent intent2){
        if((intent1 == null) || (intent2 == null)){
            Log.w(TAG, "isSameIntent failed. intent1:" + intent1 + ", intent2:" + intent2);
            return false;
        }

        boolean isSame = false;
        // Missing extras read as -1, so two intents that both lack icon_code and info_0 compare
        // equal, and action, component and data are never compared.
        int icon_code_1 = intent1.getIntExtra("icon_code", -1);
        int info_1 = intent1.getIntExtra("info_0", -1);
        int icon_code_2 = intent2.getIntExtra("icon_code", -1);
        int info_2 = intent2.getIntExtra("info_0", -1);
        Log.i(TAG, "isSameIntent new:" + intent1.toURI() + ", exist:" + intent2.toURI());
        if((icon_code_1 == icon_code_2)
                && (info_1 == info_2)){
            isSame = true;
        }
        return isSame;
    }
}
