/*
 * Collects device memory figures and builds the display text for the recent-tasks memory line. A
 * single lazily created instance, built from the application context, first decides whether memory
 * info may be shown at all. It then follows a user switch in Settings.Secure through a content
 * observer, and the effective flag is that switch ANDed with the permission. getMemoryInfo
 * combines total RAM, /proc/meminfo available memory, a swap-expansion property and pinned bytes
 * from a content provider, caches the formatted pieces in fields for the getters, and returns the
 * joined text with a direction flag.
 */
package com.oplus.quickstep.memory;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.SystemPropertiesHelper;
import com.oplus.util.OplusUnitConversionUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class MemoryInfoManager {
    private static final int FINAL_ALLOW_DISPLAY_MEMOINFO_FIRST_API_LEVEL = 34;
    private static final long TWO_TO_TEN = 1024;
    private static final Object sLock = new Object();
    private static volatile MemoryInfoManager sInstance = null;

    private static final int GIGA_BYTE_1 = 1;
    private static final int GIGA_BYTE_3 = 3;
    private static final String PERSIST_SYS_OPLUS_NANDSWAP_CONDITION = "persist.sys.oplus.nandswap.condition";
    private static final String PERSIST_SYS_OPLUS_NANDSWAP_SWAPSIZE_CURR = "persist.sys.oplus.nandswap.swapsize.curr";
    private static final int TRIM_NUM = 3;
    public static final long ONE_GB = 1073741824;
    public static final String PROC_MEMINFO_PATH = "/proc/meminfo";
    public static final String LABEL_TOTAL = "MemTotal:";
    public static final String LABEL_MEMAVAILABLE = "MemAvailable:";
    private static final double SPECIAL = 1024.0d;

    private static final String AUTHORITY = "com.oplus.athena.database";
    private static final String METHOD_GET_PINNED_BYTES = "get_rom2ram_pinned_bytes";
    private static final String PINNED_BYTES = "pinned_bytes";
    public static final String DISPLAY_MEMORY_INFORMATION_RECENT_TASK = "display_memory_information_recent_task";
    public static final String PHONE_MANAGER_ENTRANCE_KEY = "display_phone_manager_entrance";
    public static final String ALLOW_MEMORY_INFO_DISPLAY = "allow_memory_info_display";
    public static final int KB = 1024;
    public static final int MB = 1048576;
    public static final int MEMORY_8 = 8;
    public static final int MEMORY_12 = 12;
    private static final int FLAG_DISALLOW_MEMORY_INFO_DISPLAY = 0;
    private static final int FLAG_ALLOW_MEMORY_INFO_DISPLAY = 1;

    public static final String FAKE_16_GB = "16.0 GB";
    private static final String TAG = "MemoryInfoManager";

    private static final Uri uri = Uri.parse("content://0@com.oplus.athena.database");

    private final ActivityManager.MemoryInfo mMemoryInfo;
    private final ActivityManager mActivityManager;
    public boolean mHasEnlargeMemory;
    private final Context mContext;
    private OplusUnitConversionUtils mConversionUtils;
    private boolean mNeedMemoryDetail;
    private final long mTotalMemory;
    public long mExpandRam = 0;
    private String mStrMemoryAvailable = "";
    private String mStrMemoryTotal = "";
    private String mStrEnLargeSize = "";
    private float mMemoryAvailableWithoutUnit = -1.0f;
    private String mMemoryUnit = "";
    private String mStrMemoryTotalSuffix = "";
    private boolean mNeedLtrMark = false;
    private boolean mAllowMemoryInfoDisplay = false;

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive. The order matters: the display permission must be settled before
     * updateMemoDisplaySwitch ANDs it in. Instance field initializers run before this body, so
     * mSwitchObserver is already non-null when registerObserver uses it.
     */
    private MemoryInfoManager(Context context) {
        if(context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }

        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mMemoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mMemoryInfo);
        // Total RAM is read once here and never refreshed, unlike available memory, which is read
        // again on each getMemoryInfo call.
        mTotalMemory = mMemoryInfo.totalMem;
        judgeWhetherAllowMemoDisplay();
        updateMemoDisplaySwitch();
        registerObserver();
    }

    public static void onDisplaySwitchChanged(MemoryInfoManager memoryInfoManager) {
        memoryInfoManager.updateMemoDisplaySwitch();
    }

    /**
     * Rounds up to whole GB, for example 7,800,000 KB / 1,048,576 = 7.44, which gives 8.
     */
    public static long convertKBToGB(long kilobytes) {
        return (long) Math.ceil(kilobytes / 1048576.0d);
    }

    public static long getAvailProcMemInfo() {
        long availProcMemInfoKB = getAvailProcMemInfoKB();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getAvailProcMemInfo: " + availProcMemInfoKB);
        }
        // The meminfo value is in KB, so multiplying by 1024 gives bytes.
        return (long) (availProcMemInfoKB * SPECIAL);
    }

    public static long getAvailProcMemInfoKB() {
        return getProcMemInfoKB(LABEL_MEMAVAILABLE);
    }

    private long getAvailableMemory() {
        mActivityManager.getMemoryInfo(this.mMemoryInfo);
        return this.mMemoryInfo.availMem;
    }

    /**
     * Returns the current swap expansion, which getMemoryInfo treats as a GB count. It is 0 unless
     * the condition property is exactly "true" and the size property is a non-empty string of
     * digits.
     */
    public static int getExpandCurr() {
        if ("true".equals(SystemProperties.get(PERSIST_SYS_OPLUS_NANDSWAP_CONDITION, "false"))) {
            String swapSizeCurr = SystemProperties.get(PERSIST_SYS_OPLUS_NANDSWAP_SWAPSIZE_CURR, "0");
            LogUtils.d(TAG, "getExpandCurr value:" + swapSizeCurr);
            if (isNumber(swapSizeCurr)) {
                return Integer.parseInt(swapSizeCurr);
            }
        }
        LogUtils.d(TAG, "getExpandCurr value:0");
        return 0;
    }

    private static long getProcMemInfoKB(String label) {
        long[] values = new long[1];
        // readProcLines fills values[i] with the number that follows labels[i] in the file, so
        // index 0 holds the KB figure for the single label requested.
        android.os.Process.readProcLines(PROC_MEMINFO_PATH, new String[]{label}, values);
        return values[0];
    }

    public static long getTotalProcMemInfoGB() {
        return convertKBToGB(getProcMemInfoKB(LABEL_TOTAL));
    }

    /**
     * Double-checked locking on a volatile field, so that only one instance is built. The context
     * passed on that first call is the one kept.
     */
    public static MemoryInfoManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new MemoryInfoManager(context);
                }
            }
        }
        return sInstance;
    }

    private String getUnitValue(long memoryBytes) {
        // The converter is created lazily on first use and then reused for every later formatting
        // call.
        if (this.mConversionUtils == null) {
            this.mConversionUtils = new OplusUnitConversionUtils(this.mContext);
        }
        return this.mConversionUtils.getUnitValue(memoryBytes);
    }

    public static boolean isNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // The empty string is rejected above because "[0-9]*" would match it.
        return Pattern.matches("[0-9]*", text);
    }

    private void judgeWhetherAllowMemoDisplay() {
        int apiLevel = SystemPropertiesHelper.getFirstApiLevel();
        boolean isOtaVersionUpdate = LauncherModeManager.isOtaVersionUpdate();
        LogUtils.d(TAG, "judgeWhetherAllowMemoDisplay(), LauncherModeManager.isOtaVersionUpdate()=" + isOtaVersionUpdate + ", apiLevel=" + apiLevel);
        // With first API level 0, the stored secure value for user 0 (default -1 when unset)
        // decides. After an OTA update, anything but 0 allows display, including unset. Otherwise
        // only an explicit 1 allows it. A level above 34 disallows display, and every other level
        // allows it.
        if (apiLevel == 0) {
            int intForUser = Settings.Secure.getIntForUser(mContext.getContentResolver(), ALLOW_MEMORY_INFO_DISPLAY, -1, 0);
            LogUtils.d(TAG, "judgeWhetherAllowMemoDisplay(), isAllowMemoryInfoDisplay=" + intForUser);
            if (LauncherModeManager.isOtaVersionUpdate()) {
                this.mAllowMemoryInfoDisplay = intForUser != 0;
            } else {
                this.mAllowMemoryInfoDisplay = intForUser == FLAG_ALLOW_MEMORY_INFO_DISPLAY;
            }
        } else if (apiLevel > FINAL_ALLOW_DISPLAY_MEMOINFO_FIRST_API_LEVEL) {
            this.mAllowMemoryInfoDisplay = false;
        } else {
            this.mAllowMemoryInfoDisplay = true;
        }
        // The result is written back for user 0, so a later start that takes the apiLevel 0 branch
        // reads the same decision.
        saveAllowMemoryInfoDisplay(this.mAllowMemoryInfoDisplay);
    }

    private boolean needLtrMark() {
        // "ug" and "ur" are the only language codes for which getMemoryInfo prefixes its strings
        // with a left-to-right mark.
        return Locale.getDefault().getLanguage().equals("ug") || Locale.getDefault().getLanguage().equals("ur");
    }

    private void registerObserver() {
        try {
            // Registers for the calling user and does not watch descendant URIs. A failure is only
            // logged, which leaves the switch at its constructor value.
            mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(DISPLAY_MEMORY_INFORMATION_RECENT_TASK), false, mSwitchObserver, UserHandle.myUserId());
        } catch (Exception e) {
            LogUtils.e(TAG, "registerObserver(), e=" + e);
        }
    }

    private boolean saveAllowMemoryInfoDisplay(boolean allow) {
        return Settings.Secure.putIntForUser(mContext.getContentResolver(), ALLOW_MEMORY_INFO_DISPLAY, allow ? FLAG_ALLOW_MEMORY_INFO_DISPLAY : FLAG_DISALLOW_MEMORY_INFO_DISPLAY, 0);
    }

    private void updateMemoDisplaySwitch() {
        try {
            // Only a stored value of exactly 1 turns the detail on. A missing setting reads as 0.
            this.mNeedMemoryDetail = Settings.Secure.getInt(mContext.getContentResolver(), DISPLAY_MEMORY_INFORMATION_RECENT_TASK, 0) == FLAG_ALLOW_MEMORY_INFO_DISPLAY;
            StringBuilder sb = new StringBuilder("updateMemoDisplaySwitch mNeedMemoryDetail = ");
            sb.append(this.mNeedMemoryDetail);
            sb.append(", mAllowMemoryInfoDisplay=");
            sb.append(this.mAllowMemoryInfoDisplay);
            LogUtils.d(TAG, sb.toString());
            // The switch alone is not enough; display must also have been allowed by
            // judgeWhetherAllowMemoDisplay.
            this.mNeedMemoryDetail = this.mNeedMemoryDetail && this.mAllowMemoryInfoDisplay;
        } catch (Exception e) {
            LogUtils.e(TAG, "updateMemoDisplaySwitch(), e=" + e);
        }
    }

    /**
     * Each change to the switch setting re-reads it on the main thread, including changes made by
     * saveMemoDisplaySwitch or recoveryDisplaySwitch.
     */
    private final ContentObserver mSwitchObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            MemoryInfoManager.onDisplaySwitchChanged(MemoryInfoManager.this);
        }
    };

    /**
     * Pairs the joined memory text with the direction flag chosen in getMemoryInfo: 2 when the LTR
     * variant was requested, otherwise 1.
     */
    public static final class MemoryInfoWrapper {
        public String desc;
        public int textDirectionFlag;

        public MemoryInfoWrapper(String description, int textDirection) {
            desc = description;
            textDirectionFlag = textDirection;
        }
    }

    /** The swap expansion size (GB) the memory service reported, and whether memory is enlarged. */
    public void updateExpandMemory(long expandSize, boolean hasEnlargeMemory) {
        mExpandRam = expandSize;
        mHasEnlargeMemory = hasEnlargeMemory;
    }

    public boolean canPlayAnimation() {
        // Stays false until getMemoryInfo has parsed a positive available number. It also turns
        // false again when parsing fails and stores -1.
        return this.mMemoryAvailableWithoutUnit > 0.0f;
    }

    public int getMemoDisplaySwitch() {
        return this.mNeedMemoryDetail ? FLAG_ALLOW_MEMORY_INFO_DISPLAY : FLAG_DISALLOW_MEMORY_INFO_DISPLAY;
    }

    public float getMemoryAvailableWithoutUnit() {
        return this.mMemoryAvailableWithoutUnit;
    }

    public String getMemoryUnit() {
        return this.mMemoryUnit;
    }

    public String getStrEnLargeSize() {
        return this.mStrEnLargeSize;
    }

    public String getStrMemoryAvailable() {
        return this.mStrMemoryAvailable;
    }

    public String getStrMemoryTotal() {
        return this.mStrMemoryTotal;
    }

    public String getStrMemoryTotalSuffix() {
        return this.mStrMemoryTotalSuffix;
    }

    public long getTotalMemory() {
        return this.mTotalMemory;
    }

    public int getTotalMemoryInfo() {
        // For example, 7.6 GB of totalMem rounds to 8 GB, which gives 8.
        return (int) (getbogusTotalMemory(getTotalMemory()) / ONE_GB);
    }

    // Rounds up to whole GB; any size other than 1 or 3 GB is then rounded up to an even count.
    public long getbogusTotalMemory(long totalBytes) {
        if (totalBytes < 0) {
            totalBytes = 0;
        }
        // The remainder is below 2^30, so the int cast cannot overflow.
        int wholeGb = (int) (totalBytes / ONE_GB);
        int remainder = (int) (totalBytes % ONE_GB);
        int roundedGb = wholeGb + (remainder > 0 ? FLAG_ALLOW_MEMORY_INFO_DISPLAY : FLAG_DISALLOW_MEMORY_INFO_DISPLAY);
        // Here the constants serve as the numbers 1 and 3. For example, 5.5 GB rounds to 6 and
        // stays there, 6.2 GB rounds to 7 and then to 8, and 2.5 GB rounds to 3 and stays 3. An
        // exact 6 GB has no remainder, so it skips this step.
        if (remainder > 0 && roundedGb != FLAG_ALLOW_MEMORY_INFO_DISPLAY && roundedGb != TRIM_NUM) {
            int oddRemainder = roundedGb % 2;
            if (oddRemainder != 0) {
                roundedGb++;
            }
            LogUtils.d(TAG, "formatMemoryDisplay: remainder: " + oddRemainder + ", mul: " + roundedGb);
        }
        return Long.valueOf(roundedGb).longValue() * ONE_GB;
    }

    public boolean isAllowMemoryInfoDisplay() {
        return this.mAllowMemoryInfoDisplay;
    }

    public boolean isNeedLtrMark() {
        return this.mNeedLtrMark;
    }

    public boolean needMemoryDetail() {
        return this.mNeedMemoryDetail;
    }

    public boolean recoveryDisplaySwitch() {
        // Writes 0, which the observer then picks up to clear mNeedMemoryDetail.
        return saveMemoDisplaySwitch(FLAG_DISALLOW_MEMORY_INFO_DISPLAY);
    }

    public boolean saveMemoDisplaySwitch(boolean showDetail) {
        return Settings.Secure.putInt(mContext.getContentResolver(), DISPLAY_MEMORY_INFORMATION_RECENT_TASK, showDetail ? FLAG_ALLOW_MEMORY_INFO_DISPLAY : FLAG_DISALLOW_MEMORY_INFO_DISPLAY);
    }

    public boolean saveMemoDisplaySwitch(int switchValue) {
        // Writes the raw value. Any value other than 1 is read back as off.
        return Settings.Secure.putInt(mContext.getContentResolver(), DISPLAY_MEMORY_INFORMATION_RECENT_TASK, switchValue);
    }

    public MemoryInfoWrapper getMemoryInfo(boolean withLtrMark) {
        long totalMemory = mTotalMemory;
        // Replaces whatever updateExpandMemory stored with the value from the system property.
        mExpandRam = getExpandCurr();

        long rom2ram = 0L;
        try {
            // Try-with-resources closes the provider client. A missing provider, a null bundle or
            // any exception leaves rom2ram at 0, so the total falls back to the other two parts.
            try (ContentProviderClient client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri)) {
                if (client != null) {
                    BaseBundle bundle = client.call(METHOD_GET_PINNED_BYTES, null, null);
                    if (bundle != null) {
                        rom2ram = bundle.getLong(PINNED_BYTES);
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "getMemoryInfo(), fail to get rom2ram, e=" + e);
        }

        long availProcMemInfo = getAvailProcMemInfo();
        // All three terms are in bytes. For example, 4 expansion GB, 3 GB available and 1 GB
        // pinned give 8 GB available.
        long available = (mExpandRam * ONE_GB) + availProcMemInfo + rom2ram;
        StringBuilder sb = new StringBuilder("getMemoryInfo: total=");
        sb.append(totalMemory);
        sb.append(", available=");
        sb.append(available);
        sb.append(", availProcMem=");
        sb.append(availProcMemInfo);
        sb.append(", rom2ram=");
        sb.append(rom2ram);
        sb.append(", ExpandRamBytes=");
        sb.append(mExpandRam * ONE_GB);
        sb.append(", isConfidential=");
        sb.append(FeatureOption.sIsConfidentialVersion);
        sb.append(", enlargeSize=");
        sb.append(mExpandRam);
        LogUtils.d(TAG, sb.toString());

        try {
            String unitValue = getUnitValue(getbogusTotalMemory(totalMemory));
            String strMemoryAvailable = getUnitValue(available);
            // When FeatureOption.sIsConfidentialVersion is set, the total shown is the fixed
            // FAKE_16_GB text instead of the computed size.
            if (FeatureOption.sIsConfidentialVersion) {
                unitValue = FAKE_16_GB;
            }
            if (!TextUtils.isEmpty(strMemoryAvailable)) {
                // Expects the number and the unit to be separated by a space. For example, "5.3
                // GB" gives 5.3 and " GB". If the text has no space, the previous number and unit
                // stay cached.
                String[] split = strMemoryAvailable.split(" ");
                if (split.length > FLAG_ALLOW_MEMORY_INFO_DISPLAY) {
                    float availableNumber = -1.0f;
                    try {
                        availableNumber = Float.parseFloat(split[0]);

                    } catch (NumberFormatException e2) {
                        LogUtils.d(TAG, "format number exception, e=" + e2);
                    }
                    mMemoryAvailableWithoutUnit = availableNumber;
                    mMemoryUnit = " " + split[FLAG_ALLOW_MEMORY_INFO_DISPLAY];
                }
            }
            String strEnLargeSize = getUnitValue(mExpandRam * ONE_GB);
            int directionFlag = FLAG_ALLOW_MEMORY_INFO_DISPLAY;
            if (withLtrMark) {
                mNeedLtrMark = false;
                if (needLtrMark()) {
                    // A char plus a String concatenates to a String, so each of the three texts
                    // starts with U+200E for these languages.
                    unitValue = '\u200e' + unitValue;
                    strMemoryAvailable = "\u200e" + strMemoryAvailable;
                    strEnLargeSize = "\u200e" + strEnLargeSize;
                    mNeedLtrMark = true;
                }
                directionFlag = 2;
            } else {
                mNeedLtrMark = false;
            }
            String availableStr = mContext.getString(R.string.oplus_memory_can_use, strMemoryAvailable);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getMemoryInfo: strTotal:" + unitValue + ",strAvai:" + strMemoryAvailable + ",mExpandRam:" + mExpandRam + ", mMemoryAvailableWithoutUnit: " + this.mMemoryAvailableWithoutUnit);
            }
            if (mExpandRam != 0) {
                // Drops the last three characters of the total text and appends the expansion. For
                // example, "8.0 GB" and "4.0 GB" give "8.0+4.0 GB". A total text shorter than
                // three characters throws, which the catch below turns into an empty result.
                availableStr += " | " + unitValue.substring(0, unitValue.length() - TRIM_NUM) + "+" + strEnLargeSize;
            } else {
                availableStr += " | " + unitValue;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getMemoryInfo: strTotal:" + unitValue + ",strAvai:" + strMemoryAvailable + ",strEnLargeSize:" + strEnLargeSize + ", mMemoryAvailableWithoutUnit: " + this.mMemoryAvailableWithoutUnit);
            }
            // The cached fields are only replaced when formatting gets this far. An exception
            // keeps the previous values, except for the number, unit and LTR flag set above.
            this.mStrMemoryAvailable = strMemoryAvailable;
            this.mStrMemoryTotal = unitValue;
            this.mStrEnLargeSize = strEnLargeSize;
            // Removes the first match of the available text, with that text used as a regular
            // expression, so what is left is the resource wording plus the " | total" part.
            this.mStrMemoryTotalSuffix = availableStr.replaceFirst(strMemoryAvailable, "");
            return new MemoryInfoWrapper(availableStr, directionFlag);
        } catch (Exception e3) {
            LogUtils.d(TAG, "getMemoryInfo(), e=" + e3);
            // On failure the caller gets empty text with the non-LTR flag 1, whatever withLtrMark
            // was.
            return new MemoryInfoWrapper("", FLAG_ALLOW_MEMORY_INFO_DISPLAY);
        }
    }
}
