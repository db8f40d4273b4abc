/*
 * Keeps a list of favourite videos, as name and path pairs, in a shared-preferences file as one
 * JSON array string. getCollectionVideoList loads that array into a list the caller supplies. The
 * add and remove methods change only that in-memory list, and saveCollectionVideoList writes the
 * whole list back, so changes are lost unless it is called.
 */
package com.pelvivel.xtlibrary.twproject.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivel.xtlibrary.twproject.video.bean.LName;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionUtils {
    private static SharedPreferences mSP;

    private static final String COLLECTIONTAG = "TAG";
    private static final String COLLECTION = "CollectionVideoList";


    //获取到视频的收藏列表
    public static ArrayList<LName> getCollectionVideoList(Context context, ArrayList<LName> mVideoList) {

        try {
            // The list is cleared first, so the caller's list is refilled rather than appended to,
            // and it stays empty if parsing fails before any entry is read.
            mVideoList.clear();
            mSP = context.getSharedPreferences(COLLECTIONTAG, Context.MODE_PRIVATE);
            String fileList = mSP.getString(COLLECTIONTAG, "");
            JSONArray items = new JSONArray(fileList);


            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String name = item.optString("video_name", "");
                String path = item.optString("video_path", "");
                File mFile = new File(path);
                // Entries whose file is gone are skipped on load but stay stored until the next
                // save rewrites the array.
                if (mFile.exists()) {
                    mVideoList.add(new LName(name, path));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVideoList;

    }

    //更新视频收藏列表
    public static void saveCollectionVideoList(Context context, ArrayList<LName> mVideoList) {
        try {
            mSP = context.getSharedPreferences(COLLECTIONTAG, Context.MODE_PRIVATE);
            JSONArray mJSONArray = new JSONArray();
            for (LName mLName : mVideoList) {
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("video_name", mLName.mName);
                mJSONObject.put("video_path", mLName.mPath);
                mJSONArray.put(mJSONObject);
            }
            // apply writes to disk in the background. The whole stored array is replaced, so
            // saving two entries after removing a third stores exactly two.
            mSP.edit().putString(COLLECTIONTAG, mJSONArray.toString()).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //判断该视频是否在本地存储视频列表之中
    public static boolean itBeenCollected(Context context, String mCurrentAPath, ArrayList<LName> mVideoList) {
        try {
            for (LName mVideo : mVideoList) {
                // An entry with a null path throws here, and the catch turns that into false.
                if (mVideo.mPath.equals(mCurrentAPath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 将这个视频LName 添加进去
    public static ArrayList<LName> addVideoToCollectionList(LName mLName, ArrayList<LName> mVideoList) {
        try {
            // There is no duplicate check, so the same path can be added twice.
            mVideoList.add(mLName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVideoList;
    }


    // 将这个视频从列表之中删除
    public static ArrayList<LName> removeVideoFromCollectionList(String Path, ArrayList<LName> mVideoList) {
        try {
            int index = 0;
            for (LName mVideo : mVideoList) {
                if (mVideo.mPath.equals(Path)) {
                    // Only the first matching entry is removed. Breaking at once keeps the
                    // for-each iterator from moving on after the list has changed.
                    mVideoList.remove(index);
                    break;
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVideoList;
    }


}
