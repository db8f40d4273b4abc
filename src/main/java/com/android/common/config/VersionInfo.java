/*
 * Answers static build questions for the launcher: brand and model, project id, factory builds,
 * sales region, EU country, operator and a readable version string. Region and operator checks
 * read their values through AppFeatureUtils on each call and mostly compare case-insensitively.
 * Project checks look up the project id in string arrays from the app's resources, so they need a
 * Context. Only BRAND, BUILD_MODEL and PROJECT_ID are fixed when the class loads.
 */
package com.android.common.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.OplusPropertyList;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;
import java.util.Objects;

public class VersionInfo {
    public static final String BRAND = Build.BRAND;
    public static final String BUILD_MODEL;
    /**
     * Objects.toString turns a null property into an empty string, so the resource-array lookups
     * below always receive a non-null project id.
     */
    public static final String PROJECT_ID = Objects.toString(OplusPropertyList.SEPARATE_SOFT, "");
    public static final String PREFIX_OPLUS = "OPLUS ";
    private static final String TAG = "VersionInfo";

    static {
        // Removes a leading "OPLUS " prefix, so a model "OPLUS ABC" becomes "ABC"; the check is
        // case-sensitive, and any other model is kept unchanged.
        String build_model = Build.MODEL;
        BUILD_MODEL = build_model.startsWith("OPLUS ") ? build_model.substring("OPLUS ".length()) : build_model;
    }

    public static boolean isFactoryVersion() {
        // True only when the engineering image type property equals "factory" ignoring case; an
        // unset property reads as empty and gives false.
        return "factory".equalsIgnoreCase(SystemProperties.get("ro.oplus.image.my_engineering.type", ""));
    }

    public static boolean isVietnamVersion() {
        return getRegionMark().equalsIgnoreCase("VN");
    }

    public static boolean isMalaysiaVersion() {
        return getRegionMark().equalsIgnoreCase("MY");
    }

    public static boolean isIndonesiaVersion() {
        return getRegionMark().equalsIgnoreCase("ID");
    }

    public static boolean isPhilippinesVersion() {
        return getRegionMark().equalsIgnoreCase("PH");
    }

    public static boolean isThailandVersion() {
        return getRegionMark().equalsIgnoreCase("TH");
    }

    /**
     * True for any one of three region marks: ID, TH or VN.
     */
    public static boolean isIdThaVnm() {
        return isIndonesiaVersion() || isThailandVersion() || isVietnamVersion();
    }

    public static boolean isGoogleRsa() {
        return "android-oplus-rev1".equalsIgnoreCase(SystemProperties.get("ro.com.google.clientidbase.ms", ""));
    }

    public static boolean isGoogleRsa3() {
        return "true".equals(SystemProperties.get("ro.oplus.rsa3.support", ""));
    }

    public static boolean isRegion(String expectRegion) {
        return getRegionMark().equalsIgnoreCase(expectRegion);
    }

    public static String getRegionMark() {
        return AppFeatureUtils.INSTANCE.getRegionName();
    }

    public static boolean isEngLandVersion() {
        return getRegionMark().equalsIgnoreCase("GB");
    }

    public static boolean isAustraliaVersion() {
        return getRegionMark().equalsIgnoreCase("AU");
    }

    /**
     * Compares against the separate EU country property, not the region mark that
     * isEuropeanUnionVersion uses.
     */
    public static boolean isEuexCountry(String expectCountry) {
        return getEuexCountry().equalsIgnoreCase(expectCountry);
    }

    public static String getEuexCountry() {
        return Objects.toString(OplusPropertyList.OPLUS_EUEX_COUNTRY, "");
    }

    public static boolean isEuropeanUnionVersion() {
        return getRegionMark().equalsIgnoreCase("EUEX");
    }

    public static boolean isRussianVersion() {
        return getRegionMark().equalsIgnoreCase("RU");
    }

    public static boolean isIndiaVersion() {
        return getRegionMark().equalsIgnoreCase("IN");
    }

    public static String getOperatorName() {
        return AppFeatureUtils.INSTANCE.getOperatorName();
    }

    public static boolean isOperator(String operator) {
        return getOperatorName().equalsIgnoreCase(operator);
    }

    /** Whether the build is customised for a Vodafone operator (its name names Vodafone). */
    public static boolean isVodafoneCustomizer() {
        // Uppercasing with Locale.ROOT makes this substring test independent of case and device
        // locale, so "xx-vodafone" matches as well.
        return getOperatorName().toUpperCase(java.util.Locale.ROOT).contains("VODAFONE");
    }

    public static boolean isSpainOrange() {
        return isOperator("ES-ORANGE") || isOperator("ES-ORANGE-COTA");
    }

    public static boolean isPolandOrange() {
        return isOperator("PL-ORANGE") || isOperator("PL-ORANGE-COTA");
    }

    public static boolean isFranceOrange() {
        // France also accepts a LITE variant spelled with an underscore, unlike the hyphenated
        // COTA variants.
        return isOperator("FR-ORANGE") || isOperator("FR-ORANGE-COTA") || isOperator("FR-ORANGE_LITE");
    }

    /**
     * The context is not used; the result is true only when an operator name is set and the region
     * mark is AU.
     */
    public static boolean isChromeHotseatVersion(Context context) {
        if (TextUtils.isEmpty(getOperatorName())) {
            return false;
        }
        return isAustraliaVersion();
    }

    /**
     * An empty operator name counts as open market. Otherwise a build for which isCmccCustom is
     * true is excluded before the operator name is looked up, case-sensitively, in the
     * open_market_operator_values array.
     */
    public static boolean isOpenMarketVersion(Context context) {
        if (TextUtils.isEmpty(getOperatorName())) {
            return true;
        }
        if (AppFeatureUtils.INSTANCE.isCmccCustom()) {
            return false;
        }
        return Arrays.asList(context.getResources().getStringArray(R.array.open_market_operator_values)).contains(getOperatorName());
    }

    public static boolean isSodaProject(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.soda_project)).contains(PROJECT_ID);
    }

    public static boolean isCustomLayoutProject(Context context) {
        // True when the project id is not listed in the not_custom_layout_project array.
        return !Arrays.asList(context.getResources().getStringArray(R.array.not_custom_layout_project)).contains(PROJECT_ID);
    }

    public static boolean isSaleMode2020Model(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.sale_mode_2020_models)).contains(PROJECT_ID);
    }

    /**
     * Builds versionName, then "_" plus the commit and "_" plus the date when those metadata
     * values are present and non-empty, then a fixed release suffix. The suffix is added whenever
     * a metadata bundle exists, even without a commit or date. For example, version "1.2" with
     * commit "abc" and no date gives "1.2_abc_EXAMPLE_domestic_release". A null context or any
     * exception, such as the package not being found, yields an empty string.
     */
    public static String getLauncherVersionString(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "getLauncherVersionString. The context is null!");
            return "";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
            BaseBundle mateData = packageInfo.applicationInfo.metaData;
            StringBuffer versionBuffer = new StringBuffer();
            versionBuffer.append(packageInfo.versionName);
            if (mateData != null) {
                Object commit = mateData.get("versionCommit");
                if (commit != null) {
                    String commitTemp = commit.toString();
                    if (!TextUtils.isEmpty(commitTemp)) {
                        versionBuffer.append("_");
                        versionBuffer.append(commitTemp);
                    }
                }
                Object date = mateData.get("versionDate");
                if (date != null) {
                    String dateTemp = date.toString();
                    if (!TextUtils.isEmpty(dateTemp)) {
                        versionBuffer.append("_");
                        versionBuffer.append(dateTemp);
                    }
                }
                versionBuffer.append("_EXAMPLE_domestic_release");
            }
            return versionBuffer.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "getLauncherVersionString. e is " + e);
            return "";
        }
    }
}
