/*
 * Answers membership questions from values kept by SettingsManager. It checks whether the device
 * has a Google account, whether a user is logged in, and whether the cached pass code is missing
 * or older than twelve hours. setLogOut clears the pass code, its timestamp and the stored user
 * data by writing empty strings and a zero status. getMemberId exposes the stored phone number as
 * the member id.
 */
package com.tortafen.ads.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.tortafen.ads.Macro;
import com.tortafen.ads.login.PassCodeResult;
import com.tortafen.ads.login.TempUserData;

public class MemberHelper {

    /**
     * 12*60*60*1000 = 43,200,000 ms, or twelve hours, which fits in an int.
     */
    public static int UPDATE_GETPASS_TIME = 12*60*60*1000;

    public static boolean hasGoogleAccount(Context ctx) {
        boolean hasGoogleAccount = false;
        AccountManager mAccountManager = AccountManager.get(ctx);
        Account[] accounts = mAccountManager.getAccounts();

        for (Account account : accounts) {
            // Only accounts of type "com.google" count, and the loop stops at the first one.
            if (account.type.equals("com.google")) {
                hasGoogleAccount = true;
                break;
            }
        }

        return hasGoogleAccount;
    }

    public static boolean hasLogin(Context ctx) {
        // Any nonzero login status counts as logged in.
        return SettingsManager.getTempUserData(ctx).getLoginStatus() != 0;
    }

    public static boolean isPassCodeExpiredOrEmpty(Context ctx) {
        boolean isExpired = true;
        String getPass = SettingsManager.getPassCode(ctx);

        if(UtilityApi.checkStringNotEmpty(getPass)) {
            // A missing timestamp falls back to the string "0" before conversion by
            // Macro.getTimeMillisFromString.
            String lastUpdateTime = "0";
            if(UtilityApi.checkStringNotEmpty(SettingsManager.getPassCodeLastUpdateTime(ctx))) {
                lastUpdateTime = SettingsManager.getPassCodeLastUpdateTime(ctx);
            }
            long cacheTime = Macro.getTimeMillisFromString(lastUpdateTime);
            long curTime = System.currentTimeMillis();
            long vaildTime = cacheTime+ UPDATE_GETPASS_TIME;

            // With a pass code saved at time T, a check at T+11h gives not expired and one at
            // T+13h gives expired. At exactly T+12h, vaildTime equals curTime, so it still counts
            // as valid.
            if(vaildTime < curTime) {
                isExpired = true;
            } else {
                isExpired = false;
            }
        } else {
            isExpired = true;
        }
        return isExpired;
    }

    public static PassCodeResult getCachePassCode(Context ctx) {
        String getPass = SettingsManager.getPassCode(ctx);
        // Builds the result from the stored string without checking expiry.
        PassCodeResult passCodeResult = PassCodeResult.newInstanceByPassCode(getPass);
        return passCodeResult;
    }

    public static void setLogOut(Context ctx) {
        SettingsManager.setPassCode(ctx, "");
        SettingsManager.setPassCodeLastUpdate(ctx,"");
        SettingsManager.setFbUserData(ctx, "", "", "", "", "");
        // The final 0 is the login status that hasLogin compares against zero.
        SettingsManager.setTempUserData(ctx, "", "", "", "", 0);
    }

    public static String getMemberId(Context ctx) {
        TempUserData lkData = SettingsManager.getTempUserData(ctx);

        // Returns an empty string, never null, when the user data is null or has no phone number.
        if(lkData != null && UtilityApi.checkStringNotEmpty(lkData.getPhoneNumber())) {
            return lkData.getPhoneNumber();
        } else {
            return "";
        }
    }
}
