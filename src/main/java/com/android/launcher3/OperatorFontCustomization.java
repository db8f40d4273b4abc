/*
 * Chooses one or two label lines for drawer app icons when the locale language is English or
 * Spanish, the two-line feature is on and the stored flag is nonzero. checkAndSetMaxLines fits two
 * lines only when the measured view leaves enough height for them.
 * resetCarrierTwoLineSettingToPublic posts onLanguageChangeReset to the main executor, which
 * stores flag 0 and reapplies the current grid.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Paint;

import com.android.common.LauncherApplication;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.Locale;

/**
 * Utility class for OP feature that set Drawer's Label into two lines
 */
public class OperatorFontCustomization {
    private static final String TAG = "OperatorFontCustomization";
    private static final boolean DEBUG = false;

    /**
     * When change Language, need to reset drawer's carrier two line setting to global version
     * and re-apply the current grid.
     */
    public static void onLanguageChangeReset() {
        // Flag 0 is the value that checkAndSetMaxLines and resetCarrierTwoLineSettingToPublic
        // treat as off.
        LauncherSharedPrefs.setAppNameTwoLinesForDrawer(
                LauncherApplication.getAppContext(), 0);
        OplusInvariantDeviceProfile idp = LauncherAppState.getIDP(LauncherApplication.getAppContext());
        LogUtils.d(TAG, "reset carrier two line setting to global version when language change, idp == null: " + (idp == null));
        if(idp != null) {
            idp.setCurrentGridManual(LauncherApplication.getAppContext());
        }
    }

    public static void checkAndSetMaxLines(final BubbleTextView v, final int textViewLines, int paddingBottom) {
        Context context = LauncherApplication.getAppContext();
        String iso = getOperatorLanguage(context);
        if (("en".equals(iso) || "es".equals(iso))
                && AppFeatureUtils.INSTANCE.isAppNameTwoLinesForDrawer()) {
            // Acts only on views currently at one line and with a nonzero flag. An unmeasured view
            // (height 0) is left as is.
            if (textViewLines == 1 && LauncherSharedPrefs.getAppNameTwoLinesForDrawerFlag(context) != 0) {
                final int blockHeight = v.getMeasuredHeight();
                if (blockHeight <= 0) {
                    return;
                }
                // Height left for text. Example: block 200, top 10, bottom 10, drawable padding 8
                // and extra 12 leave h = 160.
                final int h = blockHeight - v.getPaddingTop() - v.getPaddingBottom() - v.getCompoundDrawablePadding()
                        - paddingBottom;
                if (h < 0) {
                    return;
                }
                Paint.FontMetrics fontMetrics = v.getPaint().getFontMetrics();

                // calculate the height for one text line, including the top and bottom padding
                int textBlockHeight1Line =
                        (int) (fontMetrics.ascent - fontMetrics.top + fontMetrics.bottom - fontMetrics.descent);

                // add the maximum value of top/bottom padding to measure if the icon can fit to 2-line text
                int extHeight = Math.round(fontMetrics.descent - fontMetrics.ascent);
                // With those numbers, h < 44 leaves the lines unchanged, and h > 7 + 88 = 95 (h =
                // 160 here) allows two lines. Anything in between gets one line.
                if (h < extHeight) {
                    return;
                } else if (h > textBlockHeight1Line + extHeight * 2) {
                    v.setMaxLines(2);
                } else {
                    v.setMaxLines(1);
                }
            }
        }
    }

    public static String getOperatorLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // An empty result fails the en/es test, so the view is left unchanged.
        return locale != null ? locale.getLanguage() : "";
    }
    public static void resetCarrierTwoLineSettingToPublic(boolean changeSystemLauguage) {
        // Nothing is posted on a language change, when the feature is off, or when the flag is
        // already 0.
        if (changeSystemLauguage || !AppFeatureUtils.INSTANCE.isAppNameTwoLinesForDrawer()
                || LauncherSharedPrefs.getAppNameTwoLinesForDrawerFlag(LauncherApplication.getAppContext()) == 0) {
            return;
        }

        Executors.MAIN_EXECUTOR.post(() -> onLanguageChangeReset());
    }
}
