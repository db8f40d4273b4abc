/*
 * Holds one push message: a numeric id, title, content and read flag, where the int form of
 * setHasRead treats only 1 as read. Helper turns a title and content into a news item and saves it
 * through CarNewsDbAdapter.
 */
package com.tortafen.lib.telematics.db.pushs;

import android.content.Context;

import com.tortafen.lib.telematics.db.news.CarNewsDbAdapter;
import com.tortafen.lib.telematics.db.news.CarNewsItem;

public class CarPushItem {

    long mId;
    String mPushTitle;
    String mPushContent;
    boolean hasRead;

    public CarPushItem(long id, String pushTitle, String pushContent) {
        mId = id;
        mPushTitle = pushTitle;
        mPushContent = pushContent;
    }

    public void setHasRead(int _hasRead) {
        setHasRead((_hasRead == 1 ? true : false));
    }

    public void setHasRead(boolean _hasRead) {
        hasRead = _hasRead;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public long getId() {
        return mId;
    }

    public String getPushTitle() {
        return mPushTitle;
    }

    public String getPushContent() {
        return mPushContent;
    }

    public static class Helper {

        public static void saveCarPushItemToCarNewsDB(Context context, String pushTitle, String pushContent) {
            // The id is the current time in whole seconds, which the CarNewsItem constructor also
            // copies into the release time.
            long id = System.currentTimeMillis() / 1000;
            CarPushItem carPushItem = new CarPushItem(id, pushTitle, pushContent);
            CarNewsItem carNewsItem = new CarNewsItem(carPushItem);

            CarNewsDbAdapter.Helper.insert(context, carNewsItem);
        }

    }
}
