/*
 * Works out the launcher's home-screen grid (column and row counts) and answers device checks by
 * comparing the platform's project code with fixed code lists. getSupportLayout picks a list of
 * candidate grids by form factor (fold screen, then tablet, then phone), each entry pairing a
 * column count with two row counts: one used normally and one used when WordlessDesktopHelper
 * reports it is opened; getExpandedXYForRestore and isSupportLayout search that list. The current
 * grid is read from launcher SharedPreferences, and when either stored count is zero
 * getDefaultLayout computes one, which is then saved. sCols and sRows are shared static state
 * written by setColsAndRows and setDefaultColsAndRows and read by getCols, getRows and several
 * isLayout checks; setDefaultColsAndRows must run before getDefaultLayout for its values to be
 * used there. The project predicates only compare PROJECT_ID with constants.
 */
package com.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.OplusPropertyList;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.bottomsearch.BottomSearchCompat;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher3.model.OplusUnionGridCompatHelper;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** @noinspection unused, LoggingSimilarMessage */
public class UiConfig {
    private static final String TAG = "UiConfig";

    /**
     * Grid counts used in the layout tables below, X constants as column counts and Y constants as
     * row counts.
     */
    public static final int GRID_NUM1 = 1;
    public static final int GRID_X_NUM2 = 2;
    public static final int GRID_X_NUM3 = 3;
    public static final int GRID_X_NUM4 = 4;
    public static final int GRID_X_NUM5 = 5;
    public static final int GRID_X_NUM6 = 6;
    public static final int GRID_X_NUM8 = 8;
    public static final int GRID_X_NUM10 = 10;
    public static final int GRID_Y_NUM1 = 1;
    public static final int GRID_Y_NUM2 = 2;
    public static final int GRID_Y_NUM3 = 3;
    public static final int GRID_Y_NUM4 = 4;
    public static final int GRID_Y_NUM5 = 5;
    public static final int GRID_Y_NUM6 = 6;
    public static final int GRID_Y_NUM7 = 7;
    public static final int GRID_Y_NUM8 = 8;
    public static final int GRID_Y_NUM9 = 9;

    /**
     * Project codes compared with PROJECT_ID by the predicates further down, always as
     * CONSTANT.equals(PROJECT_ID), so the constant is never the null side.
     */
    public static final String PROJECT_21102 = "21102";
    public static final String PROJECT_21605 = "21605";
    public static final String PROJECT_21631 = "21631";
    public static final String PROJECT_22001 = "22001";
    public static final String PROJECT_22203 = "22203";
    public static final String PROJECT_22003 = "22003";
    public static final String PROJECT_22111 = "22111";
    public static final String PROJECT_22112 = "22112";
    public static final String PROJECT_22113 = "22113";
    public static final String PROJECT_22825 = "22825";
    public static final String PROJECT_22877 = "22877";
    public static final String PROJECT_22899 = "22899";
    public static final String PROJECT_23021 = "23021";
    public static final String PROJECT_23061 = "23061";
    public static final String PROJECT_23071 = "23071";
    public static final String PROJECT_23053 = "23053";
    public static final String PROJECT_23054 = "23054";
    public static final String PROJECT_23055 = "23055";
    public static final String PROJECT_23091 = "23091";
    public static final String PROJECT_23081 = "23081";
    public static final String PROJECT_23083 = "23083";
    public static final String PROJECT_23105 = "23105";
    public static final String PROJECT_23106 = "23106";
    public static final String PROJECT_23216 = "23216";
    public static final String PROJECT_23101 = "23101";
    public static final String PROJECT_23205 = "23205";
    public static final String PROJECT_23231 = "23231";
    public static final String PROJECT_23251 = "23251";
    public static final String PROJECT_23611 = "23611";
    public static final String PROJECT_23682 = "23682";
    public static final String PROJECT_23683 = "23683";
    public static final String PROJECT_23612 = "23612";
    public static final String PROJECT_23684 = "23684";
    public static final String PROJECT_23685 = "23685";
    public static final String PROJECT_23688 = "23688";
    public static final String PROJECT_23619 = "23619";
    public static final String PROJECT_23625 = "23625";
    public static final String PROJECT_24682 = "24682";
    public static final String PROJECT_23726 = "23726";
    public static final String PROJECT_23715 = "23715";
    public static final String PROJECT_23716 = "23716";
    public static final String PROJECT_23801 = "23801";
    public static final String PROJECT_23861 = "23861";
    public static final String PROJECT_23803 = "23803";
    public static final String PROJECT_23865 = "23865";
    public static final String PROJECT_23851 = "23851";
    public static final String PROJECT_23867 = "23867";
    public static final String PROJECT_23814 = "23814";
    public static final String PROJECT_23821 = "23821";
    public static final String PROJECT_23893 = "23893";
    public static final String PROJECT_23926 = "23926";
    public static final String PROJECT_23927 = "23927";
    public static final String PROJECT_23976 = "23976";
    public static final String PROJECT_23978 = "23978";
    public static final String PROJECT_24001 = "24001";
    public static final String PROJECT_24002 = "24002";
    public static final String PROJECT_24035 = "24035";
    public static final String PROJECT_24341 = "24341";
    public static final String PROJECT_24345 = "24345";
    public static final String PROJECT_24034 = "24034";
    public static final String PROJECT_24051 = "24051";
    public static final String PROJECT_24055 = "24055";
    public static final String PROJECT_24059 = "24059";
    public static final String PROJECT_24071 = "24071";
    public static final String PROJECT_24075 = "24075";
    public static final String PROJECT_24203 = "24203";
    public static final String PROJECT_24087 = "24087";
    public static final String PROJECT_24081 = "24081";
    public static final String PROJECT_24082 = "24082";
    public static final String PROJECT_24201 = "24201";
    public static final String PROJECT_24204 = "24204";
    public static final String PROJECT_24206 = "24206";
    public static final String PROJECT_24279 = "24279";
    public static final String PROJECT_24321 = "24321";
    public static final String PROJECT_24811 = "24811";
    public static final String PROJECT_24013 = "24013";
    public static final String PROJECT_24322 = "24322";
    public static final String PROJECT_24325 = "24325";
    public static final String PROJECT_24623 = "24623";
    public static final String PROJECT_24624 = "24624";
    public static final String PROJECT_24607 = "24607";
    public static final String PROJECT_24697 = "24697";
    public static final String PROJECT_24724 = "24724";
    public static final String PROJECT_24625 = "24625";
    public static final String PROJECT_24683 = "24683";
    public static final String PROJECT_24756 = "24756";
    public static final String PROJECT_24757 = "24757";
    public static final String PROJECT_24727 = "24727";
    public static final String PROJECT_24728 = "24728";
    public static final String PROJECT_24745 = "24745";
    public static final String PROJECT_24747 = "24747";
    public static final String PROJECT_24746 = "24746";
    public static final String PROJECT_24723 = "24723";
    public static final String PROJECT_24617 = "24617";
    public static final String PROJECT_24615 = "24615";
    public static final String PROJECT_24749 = "24749";
    public static final String PROJECT_24751 = "24751";
    public static final String PROJECT_24752 = "24752";
    public static final String PROJECT_24713 = "24713";
    public static final String PROJECT_24714 = "24714";
    public static final String PROJECT_24715 = "24715";
    public static final String PROJECT_24707 = "24707";
    public static final String PROJECT_24698 = "24698";
    public static final String PROJECT_24601 = "24601";
    public static final String PROJECT_24718 = "24718";
    public static final String PROJECT_24782 = "24782";
    public static final String PROJECT_24776 = "24776";
    public static final String PROJECT_24825 = "24825";
    public static final String PROJECT_24813 = "24813";
    public static final String PROJECT_24831 = "24831";
    public static final String PROJECT_24863 = "24863";
    public static final String PROJECT_24864 = "24864";
    public static final String PROJECT_24865 = "24865";
    public static final String PROJECT_24877 = "24877";
    public static final String PROJECT_24879 = "24879";
    public static final String PROJECT_24855 = "24855";
    public static final String PROJECT_24878 = "24878";
    public static final String PROJECT_24881 = "24881";
    public static final String PROJECT_24882 = "24882";
    public static final String PROJECT_24891 = "24891";
    public static final String PROJECT_24892 = "24892";
    public static final String PROJECT_24851 = "24851";
    public static final String PROJECT_24861 = "24861";
    public static final String PROJECT_20085 = "20085";
    public static final String PROJECT_24924 = "24924";
    public static final String PROJECT_24926 = "24926";
    public static final String PROJECT_24976 = "24976";
    public static final String PROJECT_24928 = "24928";
    public static final String PROJECT_24978 = "24978";
    public static final String PROJECT_24979 = "24979";
    public static final String PROJECT_24980 = "24980";
    public static final String PROJECT_24981 = "24981";
    public static final String PROJECT_25001 = "25001";
    public static final String PROJECT_25002 = "25002";
    public static final String PROJECT_25201 = "25201";
    public static final String PROJECT_25202 = "25202";
    public static final String PROJECT_25071 = "25071";
    public static final String PROJECT_25075 = "25075";
    public static final String PROJECT_25341 = "25341";
    public static final String PROJECT_25342 = "25342";
    public static final String PROJECT_25351 = "25351";
    public static final String PROJECT_25352 = "25352";
    public static final String PROJECT_25353 = "25353";
    public static final String PROJECT_25354 = "25354";
    public static final String PROJECT_25355 = "25355";
    public static final String PROJECT_25025 = "25025";
    public static final String PROJECT_25310 = "25310";
    public static final String PROJECT_25243 = "25243";
    public static final String PROJECT_25251 = "25251";
    public static final String PROJECT_25253 = "25253";
    public static final String PROJECT_25258 = "25258";
    public static final String PROJECT_25031 = "25031";
    public static final String PROJECT_26600 = "26600";
    public static final String PROJECT_24019 = "24019";
    public static final String PROJECT_25019 = "25019";
    public static final String PROJECT_25055 = "25055";
    public static final String PROJECT_25292 = "25292";
    public static final String PROJECT_25101 = "25101";
    public static final String PROJECT_25103 = "25103";
    public static final String PROJECT_25679 = "25679";
    public static final String PROJECT_25678 = "25678";
    public static final String PROJECT_25712 = "25712";
    public static final String PROJECT_25711 = "25711";
    public static final String PROJECT_25693 = "25693";
    public static final String PROJECT_25694 = "25694";
    public static final String PROJECT_25612 = "25612";
    public static final String PROJECT_25604 = "25604";
    public static final String PROJECT_25716 = "25716";
    public static final String PROJECT_25717 = "25717";
    public static final String PROJECT_25719 = "25719";
    public static final String PROJECT_25617 = "25617";
    public static final String PROJECT_25669 = "25669";
    public static final String PROJECT_25668 = "25668";
    public static final String PROJECT_25665 = "25665";
    public static final String PROJECT_25666 = "25666";
    public static final String PROJECT_25667 = "25667";
    public static final String PROJECT_25695 = "25695";
    public static final String PROJECT_25696 = "25696";
    public static final String PROJECT_25673 = "25673";
    public static final String PROJECT_25674 = "25674";
    public static final String PROJECT_25675 = "25675";
    public static final String PROJECT_25676 = "25676";
    public static final String PROJECT_25610 = "25610";
    public static final String PROJECT_25697 = "25697";
    public static final String PROJECT_25602 = "25602";
    public static final String PROJECT_25611 = "25611";
    public static final String PROJECT_25688 = "25688";
    public static final String PROJECT_25689 = "25689";
    public static final String PROJECT_25691 = "25691";
    public static final String PROJECT_26627 = "26627";
    public static final String PROJECT_26841 = "26841";
    public static final String PROJECT_26871 = "26871";
    public static final String PROJECT_26921 = "26921";
    public static final String ProJECT_25815 = "25815";
    public static final String PROJECT_25685 = "25685";
    public static final String PROJECT_25686 = "25686";
    public static final String PROJECT_25600 = "25600";
    public static final String PROJECT_25811 = "25811";
    public static final String PROJECT_25861 = "25861";
    public static final String PROJECT_25862 = "25862";
    public static final String PROJECT_25863 = "25863";
    public static final String PROJECT_25821 = "25821";
    public static final String PROJECT_25871 = "25871";
    public static final String PROJECT_25618 = "25618";
    public static final String PROJECT_25619 = "25619";
    public static final String PROJECT_25720 = "25720";
    public static final String PROJECT_25721 = "25721";
    public static final String PROJECT_25722 = "25722";
    public static final String PROJECT_25730 = "25730";
    public static final String PROJECT_25731 = "25731";
    public static final String PROJECT_25745 = "25745";
    public static final String PROJECT_25747 = "25747";
    public static final String PROJECT_25753 = "25753";
    public static final String PROJECT_25921 = "25921";
    public static final String PROJECT_25922 = "25922";
    public static final String PROJECT_25923 = "25923";
    public static final String PROJECT_25925 = "25925";
    public static final String PROJECT_25926 = "25926";
    public static final String PROJECT_25927 = "25927";
    public static final String PROJECT_25928 = "25928";
    public static final String PROJECT_25929 = "25929";
    public static final String PROJECT_25971 = "25971";
    public static final String PROJECT_25972 = "25972";
    public static final String PROJECT_25973 = "25973";
    public static final String PROJECT_25974 = "25974";
    public static final String PROJECT_25975 = "25975";
    public static final String PROJECT_25976 = "25976";
    public static final String PROJECT_25977 = "25977";
    public static final String PROJECT_25978 = "25978";
    public static final String PROJECT_25979 = "25979";
    public static final String PROJECT_25980 = "25980";

    /**
     * Read once at class load from a platform property list; Objects.toString turns a null
     * property into the given fallback, so every predicate compares against a non-null string.
     */
    public static final String PROJECT_ID = Objects.toString(OplusPropertyList.SEPARATE_SOFT, "");

    /**
     * Code groups tested with contains; Stream.toList returns an unmodifiable list, so these
     * groups cannot be changed at run time.
     */
    private static final List<String> PROJECT_CODES_ZHUFENG = Arrays.stream(new String[]{
        "24018", PROJECT_24019,
    }).toList();

    /**
     * Holds a literal code that has no named PROJECT_ constant.
     */
    private static final List<String> PROJECT_CODES_KOKTOKAY = Arrays.stream(new String[]{
        "24011",
    }).toList();

    private static final List<String> PROJECT_CODES_SAYRAM = Arrays.stream(new String[]{
        PROJECT_24013,
    }).toList();

    /**
     * Holds literal codes only, none of them declared as PROJECT_ constants.
     */
    private static final List<String> PROJECT_CODES_PAGANI = Arrays.stream(new String[]{
        "24821", "24875",
    }).toList();

    private static final List<String> PROJECT_CODES_ZHUQUE_C2 = Arrays.stream(new String[]{
        PROJECT_24075,
    }).toList();

    /**
     * Layout names use the form rows_by_columns, as supportLayout(int, int) builds them, so
     * "4_by_6" means 6 columns and 4 rows, and "6_by_4" means 4 columns and 6 rows.
     */
    private static final String LAYOUT_NAME_4X6 = "4_by_6";
    private static final String LAYOUT_NAME_5X5 = "5_by_5";
    private static final String LAYOUT_NAME_6X5 = "6_by_5";
    private static final String LAYOUT_NAME_6X4 = "6_by_4";
    private static final String LAYOUT_NAME_4X4 = "4_by_4";
    private static final String LAYOUT_NAME_5X4 = "5_by_4";
    private static final String LAYOUT_NAME_6X3 = "6_by_3";
    private static final String LAYOUT_NAME_4X3 = "4_by_3";
    private static final String LAYOUT_NAME_4X5 = "4_by_5";
    /**
     * Current column and row counts, 4 columns by 6 rows until setColsAndRows or
     * setDefaultColsAndRows writes them; the isLayout checks below read these directly.
     */
    private static int sCols = 4;
    private static int sRows = 6;
    /**
     * Set only by setDefaultColsAndRows and never cleared in this class; once true,
     * getDefaultLayout prefers sCols and sRows over every feature flag, though still after the app
     * feature string.
     */
    private static boolean sIsUseDefaultLayoutXY = false;

    /**
     * True for any of three single-code projects; isSupreme and isHuahai also feed
     * isNotSupportSpringAnimation.
     */
    public static boolean is22pPlatformProject() {
        return isSupreme() || isOmegaC2() || isHuahai();
    }

    public static boolean disableDockBg() {
        return PROJECT_25753.equals(PROJECT_ID) || PROJECT_26627.equals(PROJECT_ID);
    }

    /**
     * Unlike the int overload, this does not add the simple-mode 4_by_3 name, so "4_by_3" is
     * accepted here only if the switch list itself holds it.
     */
    public static boolean supportLayout(String layoutName) {
        return getSupportLayoutSwitchList().contains(layoutName);
    }

    /**
     * The switch list is rebuilt on each call, so adding the simple-mode name changes only this
     * call's copy.
     */
    public static boolean supportLayout(int cellCountX, int cellCountY) {
        ArrayList<String> layoutList = getSupportLayoutSwitchList();
        if (FeatureOption.isSupportSimpleModeLauncher()) {
            layoutList.add(LAYOUT_NAME_4X3);
        }
        // The row count comes first: cellCountX 5 and cellCountY 6 give "6_by_5", which matches
        // LAYOUT_NAME_6X5 in the list.
        String layoutName = cellCountY + "_by_" + cellCountX;
        return layoutList.contains(layoutName);
    }

    /**
     * Builds the names the layout switcher accepts. The first matching branch wins, so the fixed
     * 4x4, 5x4 and 6x5 feature flags take priority over form factor, and the fold-screen check
     * runs before the tablet check. A phone with none of these flags accepts 4 and 5 columns, both
     * with 6 rows.
     */
    private static ArrayList<String> getSupportLayoutSwitchList() {
        ArrayList<String> layoutList = new ArrayList<String>();
        if (FeatureOption.INSTANCE.isLayout4x4()) {
            layoutList.add(LAYOUT_NAME_4X4);
        } else if (FeatureOption.INSTANCE.isLayout5x4()) {
            layoutList.add(LAYOUT_NAME_5X4);
        } else if (FeatureOption.INSTANCE.isLayout6x5()) {
            layoutList.add(LAYOUT_NAME_6X5);
            layoutList.add(LAYOUT_NAME_6X4);
        } else if (AppFeatureUtils.isFoldScreen()) {
            // These two codes are the ones isPeacock and isWhiteSwan test; they get a 4-column,
            // 5-row grid, plus two extra names while the old layout is still in use.
            if (PROJECT_20085.equals(PROJECT_ID) || PROJECT_22001.equals(PROJECT_ID)) {
                layoutList.add(LAYOUT_NAME_4X5);
                if (LayoutUpgradeSwitchManager.isUsingOldLayout()) {
                    layoutList.add(LAYOUT_NAME_5X4);
                    layoutList.add(LAYOUT_NAME_5X5);
                }
            } else {
                layoutList.add(LAYOUT_NAME_4X6);
            }
        } else if (AppFeatureUtils.isTablet()) {
            // RLM tablets allow only 4 rows at 6 columns, and other tablets only 5 rows at 6
            // columns, matching the old tablet layout in getLayoutTablet.
            if (FeatureOption.isRLMDevice) {
                layoutList.add(LAYOUT_NAME_6X4);
            } else {
                layoutList.add(LAYOUT_NAME_6X5);
            }
        } else {
            layoutList.add(LAYOUT_NAME_6X4);
            layoutList.add(LAYOUT_NAME_6X5);
        }
        return layoutList;
    }

    /**
     * Returns the last value written by setColsAndRows or setDefaultColsAndRows, or 4 if neither
     * has run.
     */
    public static int getCols() {
        return sCols;
    }

    /**
     * Returns the last value written by either setter, or 6 if neither has run.
     */
    public static int getRows() {
        return sRows;
    }

    /**
     * Simple mode always uses 3 columns and 4 rows, as {x, y}, and reads nothing from preferences.
     */
    public static int[] getCurSimpleLayoutSettings() {
        return new int[]{GRID_X_NUM3, GRID_Y_NUM4};
    }

    /**
     * Returns {columns, rows}. Simple mode short-circuits, so the stored grid, and any default
     * written by the standard path, is neither read nor saved in that mode.
     */
    public static int[] getCurrentLayoutSettings(Context context) {
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return getCurSimpleLayoutSettings();
        } else {
            return getCurDrawerAndStandardLayoutSettings(context);
        }
    }

    /**
     * The same array is passed to the union helper and then returned, so the caller gets whatever
     * values the helper leaves in it.
     */
    public static int[] getCurDrawerAndStandardLayoutSettings(Context context) {
        //get real one first
        int[] settings = getRealCurDrawerAndStandardLayoutSettings(context);

        //then update the grid for union if needed
        OplusUnionGridCompatHelper.updateGridIfNeeded(context, settings);

        return settings;
    }

    /**
     * Reads the stored grid as {x, y}. A missing key reads as 0, which marks the grid as unset.
     */
    private static int[] getRealCurDrawerAndStandardLayoutSettings(Context context) {
        int[] curLayoutXY = new int[2];
        int[] defaultLayout = new int[]{0, 0};
        // Preferences are looked up through the application context, so the caller's own context
        // type does not matter here.
        SharedPreferences sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        if (sharedPreferences != null) {
            curLayoutXY[0] = sharedPreferences.getInt("layout_cellcount_x", defaultLayout[0]);
            curLayoutXY[1] = sharedPreferences.getInt("layout_cellcount_y", defaultLayout[1]);
        } else {
            curLayoutXY[0] = defaultLayout[0];
            curLayoutXY[1] = defaultLayout[1];
        }
        // Either zero replaces both counts: a stored x of 5 with a missing y gives {5, 0}, and the
        // whole default (for example {4, 6}) is used and saved instead. Saving it means the next
        // call reads the stored values and skips this branch.
        if (curLayoutXY[0] == 0 || curLayoutXY[1] == 0) {
            curLayoutXY = getDefaultLayout();
            LayoutSettingsHelper.saveLayoutInfo(context, curLayoutXY[0], curLayoutXY[1]);
        }
        return curLayoutXY;
    }

    /** The stored (or default) grid, without the union adjustment, as a restore compares it. */
    public static int[] getCurDrawerAndStandardLayoutSettingsForRestore(Context context) {
        // Skips OplusUnionGridCompatHelper, so a restore can compare against the grid as stored,
        // or the freshly saved default, without the union adjustment.
        return getRealCurDrawerAndStandardLayoutSettings(context);
    }

    /** The grid with x columns that the rows y grow into on restore; y unchanged when none. */
    public static int[] canExpandedYForRestore(int x, int y) {
        // Worked example on a phone in the default mode, with the bottom-search change and
        // wordless desktop both off: the list is (4 cols, 6/7 rows) and (5 cols, 7/9 rows). For x
        // 4 and y 5, the expanded point is (4, 6), so the result is {4, 6}. For x 3 and y 5 the
        // point is (4, 6), whose x differs from 3, so y stays and the result is {3, 5}.
        Point expanded = getExpandedXYForRestore(x, y);
        return new int[]{x, expanded.x == x ? expanded.y : y};
    }

    /**
     * True only when the target grid is at least as wide and at least as tall; equal counts pass,
     * so restoring 4x6 into 4x6 is allowed.
     */
    public static boolean isCanExpandXYForRestore(int originalX, int originalY, int expandX, int expandY) {
        return originalX <= expandX && originalY <= expandY;
    }

    /**
     * The old tablet layout has a single entry with the same row count for both the normal and
     * wordless cases; the new layout comes from getNewTabletLayout.
     */
    private static List<Pair<Integer, Pair<Integer, Integer>>> getLayoutTablet() {
        List<Pair<Integer, Pair<Integer, Integer>>> integerPairList = new ArrayList<>();
        boolean useNewLayout = LauncherModeManager.getInstance().isUseNewLayoutForTablet();
        if (!useNewLayout) {
            if (FeatureOption.isRLMDevice) {
                integerPairList.add(Pair.create(GRID_X_NUM6, Pair.create(GRID_Y_NUM4, GRID_Y_NUM4)));
            } else {
                integerPairList.add(Pair.create(GRID_X_NUM6, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
            }
        } else {
            integerPairList.addAll(getNewTabletLayout());
        }
        return integerPairList;
    }

    /**
     * Every branch adds exactly one entry. Two project groups get fixed grids; all other tablets
     * choose between 8x4 and 10x6 from the display size, falling back to 10x6 when no context or
     * no positive size is available.
     */
    public static List<Pair<Integer, Pair<Integer, Integer>>> getNewTabletLayout() {
        List<Pair<Integer, Pair<Integer, Integer>>> integerPairList = new ArrayList<>();
        if (UiConfig.isFiji()) {
            integerPairList.add(Pair.create(GRID_X_NUM8, Pair.create(GRID_Y_NUM4, GRID_Y_NUM4)));
        } else if (UiConfig.isIvy()) {
            integerPairList.add(Pair.create(GRID_X_NUM6, Pair.create(GRID_Y_NUM4, GRID_Y_NUM4)));
        } else {
            final Context context = LauncherApplication.getAppContext();
            // The application context can be null here, for example before the application is set
            // up, so the 10x6 default is returned without measuring.
            if (context == null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getLayoutTablet : context = null, return to the default layout directly. layout = [" + GRID_X_NUM10 + "," + GRID_Y_NUM6 + "]");
                }
                integerPairList.add(Pair.create(GRID_X_NUM10, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                return integerPairList;
            } else {
                final int[] displayScreenSize = ScreenInfo.getDisplayScreenSize(context);
                // A zero or negative dimension is treated as no measurement at all.
                if (displayScreenSize[0] <= 0 || displayScreenSize[1] <= 0) {
                    // No valid screen size, fall back to the default 10x6 layout
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "getLayoutTablet : displayScreenSize = null, return to the default layout directly. layout = [" + GRID_X_NUM10 + "," + GRID_Y_NUM6 + "]");
                    }
                    integerPairList.add(Pair.create(GRID_X_NUM10, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    return integerPairList;
                } else {
                    // Screens with an aspect ratio below 0.68 use the small 8x4 layout, others 10x6
                    final boolean isUseSmallLayout = (ScreenUtils.isTabletInLongSize(context) && (float) displayScreenSize[1] / (float) displayScreenSize[0] < 0.68f)
                            || (ScreenUtils.isTabletInWideSize(context) && (float) displayScreenSize[0] / (float) displayScreenSize[1] < 0.68f);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "getLayoutTablet : isUseSmallLayout = "
                                + isUseSmallLayout
                                + ", layout = ["
                                + (isUseSmallLayout ? "8,4" : "10,6")
                                + "], displayScreenSize = "
                                + Arrays.toString(displayScreenSize)
                        );
                    }
                    if (isUseSmallLayout) {
                        integerPairList.add(Pair.create(GRID_X_NUM8, Pair.create(GRID_Y_NUM4, GRID_Y_NUM4)));
                    } else {
                        integerPairList.add(Pair.create(GRID_X_NUM10, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    }
                }
            }
        }
        return integerPairList;
    }

    /**
     * Phone candidates, listed as columns paired with (normal rows, wordless rows). The mode from
     * getShouldUsedLayout decides how many grids are offered: case 1 offers the most, case 2
     * fewer, and any other value only the largest two. When the bottom-search row change applies,
     * the 7-row and 9-row variants become 6-row and 8-row variants, and the 4-column, 6/7-row
     * entry is dropped.
     */
    private static List<Pair<Integer, Pair<Integer, Integer>>> getLayoutNormal() {
        List<Pair<Integer, Pair<Integer, Integer>>> integerPairList = new ArrayList<>();
        // Both checks must pass; an enabled bottom search alone, or the row change alone, keeps
        // the regular tables.
        boolean isChangeLayout55to66 = BottomSearchCompat.INSTANCE.needChangeLayoutRow(LauncherApplication.getAppContext())
                && BottomSearchManager.isBottomSearchEnabled(LauncherApplication.getAppContext());
        LauncherModeManager launcherModeManager = LauncherModeManager.getInstance();
        switch (launcherModeManager.getShouldUsedLayout()) {
            case 1:
                // Offers 3, 4 and 5 columns. Two 5-column entries with 6 normal rows are present,
                // and they differ only in their wordless rows (6 or 8).
                if (isChangeLayout55to66) {
                    integerPairList.add(Pair.create(GRID_X_NUM3, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
                    integerPairList.add(Pair.create(GRID_X_NUM3, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM8)));
                } else {
                    // Same column choices as above, but the largest grids grow to 7 wordless rows
                    // at 4 columns and to 7 normal and 9 wordless rows at 5 columns.
                    integerPairList.add(Pair.create(GRID_X_NUM3, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
                    integerPairList.add(Pair.create(GRID_X_NUM3, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM7)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM7, GRID_Y_NUM9)));
                }

                break;
            case 2:
                // Drops all 3-column and 5-row grids from case 1 and keeps only the 6-row and
                // taller entries.
                if (isChangeLayout55to66) {
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM8)));
                } else {
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM7)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM7, GRID_Y_NUM9)));
                }
                break;
            default:
                // Any value other than 1 or 2 falls here, leaving one 4-column grid and one
                // 5-column grid.
                if (isChangeLayout55to66) {
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM6, GRID_Y_NUM8)));
                } else {
                    integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM7)));
                    integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM7, GRID_Y_NUM9)));
                }
                break;
        }
        return integerPairList;
    }

    /**
     * The two codes checked first get 4 columns by 5 rows, and 5x4 and 5x5 grids are added only
     * while the old layout is in use. Every other fold device gets 4x6, a 4-column grid that grows
     * to 7 rows when wordless, and 5x7.
     */
    private static List<Pair<Integer, Pair<Integer, Integer>>> getLayoutFoldScreen() {
        List<Pair<Integer, Pair<Integer, Integer>>> integerPairList = new ArrayList<>();
        if (isPeacock() || isWhiteSwan()) {
            integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
            if (AppFeatureUtils.isFoldScreen() && LayoutUpgradeSwitchManager.isUsingOldLayout()) {
                integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM4, GRID_Y_NUM4)));
                integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM5, GRID_Y_NUM5)));
            }
        } else {
            integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM6)));
            integerPairList.add(Pair.create(GRID_X_NUM4, Pair.create(GRID_Y_NUM6, GRID_Y_NUM7)));
            integerPairList.add(Pair.create(GRID_X_NUM5, Pair.create(GRID_Y_NUM7, GRID_Y_NUM7)));
        }
        return integerPairList;
    }

    /**
     * The fold check runs before the tablet check, so a device reporting both gets the fold list.
     * Each call builds a new list, and the tablet and phone lists read live state (mode manager,
     * bottom search, screen size) at call time.
     */
    public static List<Pair<Integer, Pair<Integer, Integer>>> getSupportLayout() {
        if (AppFeatureUtils.isFoldScreen()) {
            return getLayoutFoldScreen();
        } else if (AppFeatureUtils.isTablet()) {
            return getLayoutTablet();
        } else {
            return getLayoutNormal();
        }
    }

    /**
     * Finds the grid that an x-by-y layout fits into during a restore. A candidate fits when both
     * of its counts are at least x and y. Among fitting candidates with exactly x columns, the one
     * with the fewest rows wins; if there is none, the fitting candidate with the fewest columns
     * wins; if nothing fits, (x, y) is returned. For example, x 6 on a phone whose widest grid has
     * 5 columns fits nothing and comes back unchanged.
     */
    public static Point getExpandedXYForRestore(int x, int y) {
        int[] defaultXY = new int[]{0, 0};
        // Holds a row count: the smallest row count among fitting candidates whose column count
        // equals x, or 0 while none has been found.
        int minWidth = 0;
        for (Pair<Integer, Pair<Integer, Integer>> pair: getSupportLayout()) {
            int cellCountX = pair.first;
            // The row count compared depends on the wordless state at the time of the call, so the
            // same x and y can expand differently with it on or off.
            int cellCountY = WordlessDesktopHelper.isOpened() ? pair.second.second : pair.second.first;
            if (y <= cellCountY && x <= cellCountX) {
                if (x == cellCountX && (minWidth == 0 || cellCountY < minWidth)) {
                    minWidth = cellCountY;
                }
                // The comparison is strict, so among candidates with the same smallest column
                // count, the first one listed keeps its row count even if a later one has fewer
                // rows.
                if (defaultXY[0] == 0 || cellCountX < defaultXY[0]) {
                    defaultXY[0] = cellCountX;
                    defaultXY[1] = cellCountY;
                }
            }
        }
        // A same-width match takes priority over a narrower fallback, so the column count is kept
        // whenever possible.
        if (minWidth > 0) {
            return new Point(x, minWidth);
        }
        if (defaultXY[0] > 0) {
            return new Point(defaultXY[0], defaultXY[1]);
        }
        return new Point(x, y);
    }

    /**
     * Checks x and y against the candidate grids, with -1 acting as a wildcard for one dimension:
     * x -1 with y 7 matches any candidate that has 7 rows, such as 5 columns by 7 rows in the
     * phone default mode. Both set to -1 never match, because no candidate has -1 rows or columns.
     */
    public static boolean isSupportLayout(int x, int y) {
        for (Pair<Integer, Pair<Integer, Integer>> integerPairPair: getSupportLayout()) {
            int cellCountX = integerPairPair.first;
            // As in getExpandedXYForRestore, the wordless state picks which of the two row counts
            // is compared.
            int cellCountY = WordlessDesktopHelper.isOpened() ? integerPairPair.second.second : integerPairPair.second.first;
            boolean isEnableChangeY = x == -1 && y == cellCountY;
            boolean isEnableChangeX = x == cellCountX && y == -1;
            boolean isEqual = cellCountX == x && cellCountY == y;
            if (isEnableChangeY || isEnableChangeX || isEqual) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike setColsAndRows, this also sets the flag that makes getDefaultLayout return these
     * counts, unless the app feature string has already supplied a grid.
     */
    public static void setDefaultColsAndRows(int cols, int rows) {
        sCols = cols;
        sRows = rows;
        sIsUseDefaultLayoutXY = true;
    }

    /**
     * Changes only what getCols, getRows and the isLayout checks report; the default layout uses
     * these counts only if setDefaultColsAndRows has run at some point.
     */
    public static void setColsAndRows(int cols, int rows) {
        sCols = cols;
        sRows = rows;
    }

    /**
     * Returns {columns, rows}. The precedence is: the app feature string, then the counts from
     * setDefaultColsAndRows, then the 4x4 and 5x4 flags, then RLM and OP device rules, the 6x5
     * flag, fold screens, tablets, and finally 4 columns by 6 rows.
     */
    public static int[] getDefaultLayout() {
        int[] defaultLayout = new int[2];
        String layoutXYFromFeature = AppFeatureUtils.INSTANCE.getGridLayoutXY();
        // The listener is registered on every call, before the feature string is checked.
        CustomLayoutHelper.getInstance().setOnGridLayoutXYChangedListener();
        if (!TextUtils.isEmpty(layoutXYFromFeature)) {
            // The string is split on a literal pipe, escaped because split takes a regular
            // expression; "5|6" becomes {5, 6}, five columns by six rows.
            String[] layoutXY = layoutXYFromFeature.split("\\|");
            LogUtils.log(TAG, "grid layout from app feature x:y = " + Arrays.toString(layoutXY));
            // Any other part count, or a number that fails to parse, falls through to the rules
            // below. Every later branch writes both slots, so a value from a partly successful
            // parse is overwritten.
            if (layoutXY.length == 2) {
                try {
                    defaultLayout[0] = Integer.parseInt(layoutXY[0]);
                    defaultLayout[1] = Integer.parseInt(layoutXY[1]);
                    return defaultLayout;
                } catch (NumberFormatException e) {
                    LogUtils.e(TAG, "parsing grid feature error. please check it.");
                }
            }
        }

        if (sIsUseDefaultLayoutXY) {
            defaultLayout[0] = sCols;
            defaultLayout[1] = sRows;
            LogUtils.log(TAG, "The xy value written in the default layout -- x = " + sCols + " -- y = " + sRows);
        } else if (FeatureOption.INSTANCE.isLayout4x4()) {
            defaultLayout[0] = 4;
            defaultLayout[1] = 4;
        } else if (FeatureOption.INSTANCE.isLayout5x4()) {
            // Four columns by five rows, matching the "5_by_4" name that the same flag allows in
            // getSupportLayoutSwitchList.
            defaultLayout[0] = 4;
            defaultLayout[1] = 5;
        } else if (FeatureOption.isRLMDevice) {
            LogUtils.d(TAG, "isRLMDevice");
            if (AppFeatureUtils.isTablet()) {
                LogUtils.d(TAG, "isTablet");
                // A tablet takes the first candidate's column count and its normal, non-wordless
                // row count, so with the old RLM layout the result is 6 columns by 4 rows.
                List<Pair<Integer, Pair<Integer, Integer>>> layoutTablet = getLayoutTablet();
                if (layoutTablet.isEmpty()) {
                    defaultLayout[0] = GRID_X_NUM10;
                    defaultLayout[1] = GRID_Y_NUM6;
                } else {
                    Pair<Integer, Pair<Integer, Integer>> pair = layoutTablet.get(0);
                    defaultLayout[0] = pair.first;
                    defaultLayout[1] = pair.second.first;
                }
            } else if (FeatureOption.isExp) {
                defaultLayout[0] = 5;
                defaultLayout[1] = 6;
            } else {
                defaultLayout[0] = 4;
                defaultLayout[1] = 6;
            }
        } else if (FeatureOption.isOPDevice) {
            LogUtils.d(TAG, "isOPDevice");
            if (AppFeatureUtils.isTablet()) {
                LogUtils.d(TAG, "isTablet");
                List<Pair<Integer, Pair<Integer, Integer>>> layoutTablet = getLayoutTablet();
                if (layoutTablet.isEmpty()) {
                    defaultLayout[0] = GRID_X_NUM10;
                    defaultLayout[1] = GRID_Y_NUM6;
                } else {
                    Pair<Integer, Pair<Integer, Integer>> pair = layoutTablet.get(0);
                    defaultLayout[0] = pair.first;
                    defaultLayout[1] = pair.second.first;
                }
            } else {
                defaultLayout[0] = 4;
                defaultLayout[1] = 6;
            }
        } else if (FeatureOption.INSTANCE.isLayout6x5()) {
            defaultLayout[0] = 5;
            defaultLayout[1] = 6;
        } else if (AppFeatureUtils.isFoldScreen()) {
            // The old fold layout is 5 columns by 4 rows. The new one is 4 by 5 for the two codes
            // listed and 4 by 6 for other fold devices, which mirrors the names in
            // getSupportLayoutSwitchList.
            if (LayoutUpgradeSwitchManager.isUsingOldLayout()) {
                defaultLayout[0] = 5;
                defaultLayout[1] = 4;
            } else {
                if (PROJECT_20085.equals(PROJECT_ID) || PROJECT_22001.equals(PROJECT_ID)) {
                    defaultLayout[0] = 4;
                    defaultLayout[1] = 5;
                } else {
                    defaultLayout[0] = 4;
                    defaultLayout[1] = 6;
                }
            }
        } else if (AppFeatureUtils.isTablet()) {
            // An old-layout tablet is fixed at 6 columns by 4 rows; otherwise, as in the RLM and
            // OP branches, the first tablet candidate decides.
            if (LayoutUpgradeSwitchManager.isUsingOldLayout()) {
                defaultLayout[0] = 6;
                defaultLayout[1] = 4;
            } else {
                List<Pair<Integer, Pair<Integer, Integer>>> layoutTablet = getLayoutTablet();
                if (layoutTablet.isEmpty()) {
                    defaultLayout[0] = GRID_X_NUM10;
                    defaultLayout[1] = GRID_Y_NUM6;
                } else {
                    Pair<Integer, Pair<Integer, Integer>> pair = layoutTablet.get(0);
                    defaultLayout[0] = pair.first;
                    defaultLayout[1] = pair.second.first;
                }
            }
        } else {
            defaultLayout[0] = 4;
            defaultLayout[1] = 6;
        }

        return defaultLayout;
    }

    /**
     * Returns the rows_by_columns name for the grid. 5 columns by 6 rows on a phone gives
     * "6_by_5". An unsupported grid such as 7 by 7 falls back to the default grid, for example 4
     * by 6, which gives "6_by_4". The int overload of supportLayout is used, so the simple-mode
     * "4_by_3" also passes when that mode is supported.
     */
    public static String getGridName(int x, int y) {
        if (supportLayout(x, y)) {
            return y + "_by_" + x;
        } else {
            int[] defaultLayout = UiConfig.getDefaultLayout();
            LogUtils.w(TAG, "getGridName, not supported layout, use default. x = " + x + ", y = " + y + ", dX = " + defaultLayout[0] + ", dy = " + defaultLayout[1]);
            return defaultLayout[1] + "_by_" + defaultLayout[0];
        }
    }

    public static boolean isLayout5x4() {
        return FeatureOption.INSTANCE.isLayout5x4();
    }

    /**
     * Compares columns then rows, so this means 5 columns by 9 rows, the wordless row count of the
     * 5-column, 7-row phone grid.
     */
    public static boolean isLayout5x9() {
        return sCols == 5 && sRows == 9;
    }

    /**
     * Means 5 columns by 7 rows.
     */
    public static boolean isLayout5x7() {
        return sCols == 5 && sRows == 7;
    }

    public static boolean isLayout4x4() {
        return FeatureOption.INSTANCE.isLayout4x4();
    }

    /**
     * Follows the rows-by-columns naming, unlike isLayout5x9: it is true for 5 columns by 6 rows.
     */
    public static boolean isLayout6x5() {
        return sCols == 5 && sRows == 6;
    }

    /**
     * True for 4 columns by 6 rows, which is also the initial value of sCols and sRows.
     */
    public static boolean isLayout6x4() {
        return sCols == 4 && sRows == 6;
    }

    /**
     * True only when the current grid is 6 columns by 5 rows and the target is 8 columns by 4
     * rows, the small new tablet grid.
     */
    public static boolean isLayout8x4(int toX, int toY) {
        return sCols == 6 && sRows == 5 && toX == 8 && toY == 4;
    }

    /**
     * Combines the RLM device flag with a platform animation-level check.
     */
    public static boolean isRlmLight() {
        return FeatureOption.isRLMDevice() && PlatformLevelUtils.isAnimationLevel(4);
    }

    public static boolean isTabletLightAnimation() {
        return AppFeatureUtils.isTablet() && AppFeatureUtils.INSTANCE.isLightOSAnimation();
    }

    public static boolean isAlice() {
        return PROJECT_21102.equals(PROJECT_ID);
    }

    public static boolean isNvwa() {
        return PROJECT_22113.equals(PROJECT_ID);
    }

    public static boolean isPangu() {
        // Both of these codes are also listed in isMaterialBlurDefaultEnable, as is the code for
        // isNvwa.
        return PROJECT_22111.equals(PROJECT_ID) || PROJECT_22112.equals(PROJECT_ID);
    }

    public static boolean isAlphaM() {
        return PROJECT_24055.equals(PROJECT_ID) || PROJECT_24279.equals(PROJECT_ID);
    }

    public static boolean isCoffee() {
        return PROJECT_23611.equals(PROJECT_ID) || PROJECT_23682.equals(PROJECT_ID) || PROJECT_23683.equals(PROJECT_ID)
                || PROJECT_23612.equals(PROJECT_ID) || PROJECT_23684.equals(PROJECT_ID)
                || PROJECT_23685.equals(PROJECT_ID) || PROJECT_23688.equals(PROJECT_ID);
    }

    public static boolean isAmber() {
        return PROJECT_23619.equals(PROJECT_ID) || PROJECT_23625.equals(PROJECT_ID) || PROJECT_24682.equals(PROJECT_ID)
                || PROJECT_23726.equals(PROJECT_ID) || PROJECT_23715.equals(PROJECT_ID)
                || PROJECT_23716.equals(PROJECT_ID);
    }

    /**
     * Tests a list rather than chained equals; the list holds literal codes only.
     */
    public static boolean isPagani() {
        return PROJECT_CODES_PAGANI.contains(PROJECT_ID);
    }

    /**
     * Also tests a list; its single code is a literal with no named constant.
     */
    public static boolean isKoktokay() {
        return PROJECT_CODES_KOKTOKAY.contains(PROJECT_ID);
    }

    public static boolean isAston() {
        return PROJECT_23801.equals(PROJECT_ID) || PROJECT_23861.equals(PROJECT_ID);
    }

    public static boolean isAudi() {
        return PROJECT_23803.equals(PROJECT_ID) || PROJECT_23865.equals(PROJECT_ID);
    }

    public static boolean isAvatarM() {
        return PROJECT_23091.equals(PROJECT_ID);
    }

    public static boolean isGiulia() {
        return PROJECT_23851.equals(PROJECT_ID) || PROJECT_23867.equals(PROJECT_ID);
    }

    public static boolean isCorvette() {
        return PROJECT_23814.equals(PROJECT_ID);
    }

    public static boolean isDodge() {
        return PROJECT_23821.equals(PROJECT_ID) || PROJECT_23893.equals(PROJECT_ID);
    }

    public static boolean isCaihong() {
        return PROJECT_23978.equals(PROJECT_ID) || PROJECT_23927.equals(PROJECT_ID)
                || PROJECT_23976.equals(PROJECT_ID) || PROJECT_23926.equals(PROJECT_ID);
    }

    public static boolean isAlphaH() {
        return PROJECT_24051.equals(PROJECT_ID);
    }

    public static boolean isAlphaL5() {
        return PROJECT_24059.equals(PROJECT_ID);
    }

    /**
     * Its codes cover isPangu, isNvwa, isWaffle, isKonka, isYala and isDodge, so a change to any
     * of those groups may also need to be made here.
     */
    public static boolean isMaterialBlurDefaultEnable() {
        return PROJECT_22111.equals(PROJECT_ID) || PROJECT_22112.equals(PROJECT_ID)
                || PROJECT_22113.equals(PROJECT_ID) || PROJECT_22825.equals(PROJECT_ID)
                || PROJECT_22877.equals(PROJECT_ID) || PROJECT_23105.equals(PROJECT_ID)
                || PROJECT_23106.equals(PROJECT_ID) || PROJECT_23216.equals(PROJECT_ID)
                || PROJECT_23101.equals(PROJECT_ID)
                || PROJECT_23205.equals(PROJECT_ID) || PROJECT_23821.equals(PROJECT_ID)
                || PROJECT_23893.equals(PROJECT_ID);
    }

    /**
     * isYalaDomestic tests only the first of these two codes.
     */
    public static boolean isYala() {
        return PROJECT_23101.equals(PROJECT_ID) || PROJECT_23205.equals(PROJECT_ID);
    }

    public static boolean isYalaDomestic() {
        return PROJECT_23101.equals(PROJECT_ID);
    }

    public static boolean isKonka() {
        return PROJECT_23105.equals(PROJECT_ID) || PROJECT_23106.equals(PROJECT_ID)
                || PROJECT_23216.equals(PROJECT_ID);
    }

    /**
     * This code also feeds is22pPlatformProject and isNotSupportSpringAnimation.
     */
    public static boolean isHuahai() {
        return PROJECT_23021.equals(PROJECT_ID);
    }

    public static boolean isWaffle() {
        return PROJECT_22825.equals(PROJECT_ID) || PROJECT_22877.equals(PROJECT_ID);
    }

    public static boolean isCamryK() {
        return PROJECT_23071.equals(PROJECT_ID);
    }

    public static boolean isLijingA() {
        return PROJECT_23053.equals(PROJECT_ID) || PROJECT_23054.equals(PROJECT_ID)
                || PROJECT_23055.equals(PROJECT_ID);
    }

    public static boolean isBenz() {
        return PROJECT_23061.equals(PROJECT_ID);
    }

    public static boolean isOmegaC1() {
        return PROJECT_23083.equals(PROJECT_ID);
    }

    /**
     * This code also feeds is22pPlatformProject; isOmegaC1 is a different code.
     */
    public static boolean isOmegaC2() {
        return PROJECT_23081.equals(PROJECT_ID);
    }

    public static boolean isChopardA() {
        return PROJECT_25604.equals(PROJECT_ID) || PROJECT_25668.equals(PROJECT_ID)
                || PROJECT_25669.equals(PROJECT_ID)
                || PROJECT_25678.equals(PROJECT_ID) || PROJECT_25679.equals(PROJECT_ID) ||
                PROJECT_25617.equals(PROJECT_ID) || PROJECT_25716.equals(PROJECT_ID) ||
                PROJECT_25717.equals(PROJECT_ID) || PROJECT_25719.equals(PROJECT_ID);
    }

    public static boolean isSuzukiO() {
        return PROJECT_26841.equals(PROJECT_ID);
    }

    public static boolean isKOF() {
        return PROJECT_26871.equals(PROJECT_ID);
    }

    public static boolean isZenith() {
        return PROJECT_25688.equals(PROJECT_ID) || PROJECT_25689.equals(PROJECT_ID) || PROJECT_25691.equals(PROJECT_ID)
                || PROJECT_25611.equals(PROJECT_ID);
    }

    /**
     * Also feeds isNotSupportSpringAnimation.
     */
    public static boolean isBurberry() {
        return PROJECT_23231.equals(PROJECT_ID);
    }

    public static boolean isDoraemonM5() {
        return PROJECT_25101.equals(PROJECT_ID) || PROJECT_25103.equals(PROJECT_ID);
    }

    public static boolean isZhuJiang() {
        return PROJECT_24087.equals(PROJECT_ID) || PROJECT_24203.equals(PROJECT_ID) || PROJECT_24204.equals(PROJECT_ID);
    }

    public static boolean isChangJiang() {
        return PROJECT_24081.equals(PROJECT_ID) || PROJECT_24082.equals(PROJECT_ID) || PROJECT_24206.equals(PROJECT_ID);
    }

    /**
     * Besides three 240xx and 242xx codes, this group includes 24861.
     */
    public static boolean isPetrel() {
        return PROJECT_24001.equals(PROJECT_ID) || PROJECT_24002.equals(PROJECT_ID)
                || PROJECT_24201.equals(PROJECT_ID) || PROJECT_24861.equals(PROJECT_ID);
    }

    public static boolean isBaikalH() {
        return PROJECT_24034.equals(PROJECT_ID) || PROJECT_24341.equals(PROJECT_ID);
    }

    public static boolean isBaikalM() {
        return PROJECT_24035.equals(PROJECT_ID) || PROJECT_24345.equals(PROJECT_ID);
    }

    public static boolean isFairLady() {
        return PROJECT_25821.equals(PROJECT_ID) || PROJECT_25871.equals(PROJECT_ID);
    }

    /**
     * The constant compared here has the mixed-case name ProJECT_25815.
     */
    public static boolean isRoadster() {
        return ProJECT_25815.equals(PROJECT_ID);
    }

    public static boolean isMoscowA() {
        return PROJECT_25665.equals(PROJECT_ID) || PROJECT_25666.equals(PROJECT_ID) || PROJECT_25667.equals(PROJECT_ID)
                || PROJECT_25695.equals(PROJECT_ID) || PROJECT_25696.equals(PROJECT_ID)
                || PROJECT_25697.equals(PROJECT_ID);
    }

    public static boolean isIwc() {
        return PROJECT_25693.equals(PROJECT_ID) || PROJECT_25612.equals(PROJECT_ID) || PROJECT_25694.equals(PROJECT_ID);
    }

    /**
     * Combines three code groups: isIwc, isCasioM and isMoscowA.
     */
    public static boolean isDisableStaticBlurView() {
        return isIwc() || isCasioM() || isMoscowA();
    }

    public static boolean isU9() {
        return PROJECT_25602.equals(PROJECT_ID) || PROJECT_25673.equals(PROJECT_ID);
    }

    /**
     * The longest group: fourteen codes, most in the 256xx and 257xx range, plus 26600.
     */
    public static boolean isMumbai() {
        return PROJECT_25676.equals(PROJECT_ID)
                || PROJECT_25610.equals(PROJECT_ID) || PROJECT_25686.equals(PROJECT_ID) || PROJECT_25685.equals(PROJECT_ID) || PROJECT_25731.equals(PROJECT_ID)
                || PROJECT_25722.equals(PROJECT_ID)
                || PROJECT_25720.equals(PROJECT_ID) || PROJECT_25618.equals(PROJECT_ID) || PROJECT_25619.equals(PROJECT_ID)
                || PROJECT_25721.equals(PROJECT_ID)
                || PROJECT_25730.equals(PROJECT_ID) || PROJECT_25745.equals(PROJECT_ID) || PROJECT_25747.equals(PROJECT_ID)
                || PROJECT_26600.equals(PROJECT_ID);
    }

    public static boolean isGreenLand() {
        return PROJECT_25921.equals(PROJECT_ID) || PROJECT_25925.equals(PROJECT_ID) || PROJECT_25971.equals(PROJECT_ID)
                || PROJECT_25972.equals(PROJECT_ID) || PROJECT_25973.equals(PROJECT_ID)
                || PROJECT_25974.equals(PROJECT_ID);
    }

    public static boolean isHimalaya() {
        return PROJECT_25922.equals(PROJECT_ID) || PROJECT_25975.equals(PROJECT_ID) || PROJECT_25923.equals(PROJECT_ID)
                || PROJECT_25976.equals(PROJECT_ID);
    }

    public static boolean isIceland() {
        return PROJECT_25926.equals(PROJECT_ID) || PROJECT_25927.equals(PROJECT_ID) || PROJECT_25977.equals(PROJECT_ID)
                || PROJECT_25978.equals(PROJECT_ID);
    }

    /**
     * This group gets a fixed 6-column, 4-row tablet grid in getNewTabletLayout.
     */
    public static boolean isIvy() {
        return PROJECT_25928.equals(PROJECT_ID) || PROJECT_25929.equals(PROJECT_ID) || PROJECT_25979.equals(PROJECT_ID)
                || PROJECT_25980.equals(PROJECT_ID);
    }

    public static boolean isErhai() {
        return PROJECT_24924.equals(PROJECT_ID) || PROJECT_24926.equals(PROJECT_ID) || PROJECT_24976.equals(PROJECT_ID);
    }

    /**
     * This group gets a fixed 8-column, 4-row tablet grid in getNewTabletLayout, which is checked
     * before isIvy.
     */
    public static boolean isFiji() {
        return PROJECT_24928.equals(PROJECT_ID) || PROJECT_24978.equals(PROJECT_ID) || PROJECT_24979.equals(PROJECT_ID)
                || PROJECT_24980.equals(PROJECT_ID) || PROJECT_24981.equals(PROJECT_ID);
    }

    public static boolean isLychee() {
        return PROJECT_25071.equals(PROJECT_ID) || PROJECT_25075.equals(PROJECT_ID)
                || PROJECT_25341.equals(PROJECT_ID) || PROJECT_25342.equals(PROJECT_ID)
                || PROJECT_25351.equals(PROJECT_ID) || PROJECT_25352.equals(PROJECT_ID)
                || PROJECT_25353.equals(PROJECT_ID) || PROJECT_25354.equals(PROJECT_ID)
                || PROJECT_25355.equals(PROJECT_ID);
    }

    public static boolean isMacan() {
        return PROJECT_24855.equals(PROJECT_ID) || PROJECT_24877.equals(PROJECT_ID) || PROJECT_24878.equals(PROJECT_ID)
                || PROJECT_24879.equals(PROJECT_ID);
    }

    public static boolean isXueying() {
        return PROJECT_22003.equals(PROJECT_ID) || PROJECT_22203.equals(PROJECT_ID)
                || PROJECT_22899.equals(PROJECT_ID);
    }

    public static boolean isVenus() {
        return PROJECT_25025.equals(PROJECT_ID);
    }

    public static boolean isWhoopassC3() {
        return PROJECT_25019.equals(PROJECT_ID);
    }

    /**
     * The same code is checked directly, not through this method, in getSupportLayoutSwitchList
     * and getDefaultLayout.
     */
    public static boolean isWhiteSwan() {
        return PROJECT_22001.equals(PROJECT_ID);
    }

    /**
     * Also checked directly by code in getSupportLayoutSwitchList and getDefaultLayout. In
     * getLayoutFoldScreen, this method and isWhiteSwan choose the 4-column, 5-row list.
     */
    public static boolean isPeacock() {
        return PROJECT_20085.equals(PROJECT_ID);
    }

    public static boolean isCaymanB() {
        return PROJECT_24749.equals(PROJECT_ID);
    }

    public static boolean isHummer() {
        return PROJECT_24811.equals(PROJECT_ID);
    }

    public static boolean isSubaru() {
        return PROJECT_24825.equals(PROJECT_ID);
    }

    public static boolean isPiaget() {
        return PROJECT_24607.equals(PROJECT_ID) || PROJECT_24623.equals(PROJECT_ID) || PROJECT_24697.equals(PROJECT_ID)
                || PROJECT_24724.equals(PROJECT_ID) || PROJECT_24698.equals(PROJECT_ID);
    }

    public static boolean isRado() {
        return PROJECT_24617.equals(PROJECT_ID) || PROJECT_24615.equals(PROJECT_ID)
                || PROJECT_24747.equals(PROJECT_ID) || PROJECT_24727.equals(PROJECT_ID)
                || PROJECT_24723.equals(PROJECT_ID) || PROJECT_24707.equals(PROJECT_ID)
                || PROJECT_24745.equals(PROJECT_ID) || PROJECT_24746.equals(PROJECT_ID)
                || PROJECT_24683.equals(PROJECT_ID) || PROJECT_24601.equals(PROJECT_ID);
    }

    /**
     * Besides three 246xx and 247xx codes, this group includes 25674 and 25675.
     */
    public static boolean isNeutron() {
        return PROJECT_24625.equals(PROJECT_ID) || PROJECT_24756.equals(PROJECT_ID) || PROJECT_24757.equals(PROJECT_ID)
                || PROJECT_25674.equals(PROJECT_ID) || PROJECT_25675.equals(PROJECT_ID);
    }

    public static boolean isBaikalB4() {
        return PROJECT_25258.equals(PROJECT_ID) || PROJECT_25243.equals(PROJECT_ID)
                || PROJECT_25031.equals(PROJECT_ID) || PROJECT_25251.equals(PROJECT_ID)
                || PROJECT_25253.equals(PROJECT_ID) || PROJECT_25310.equals(PROJECT_ID);
    }

    public static boolean isLoadBinder() {
        return PROJECT_21605.equals(PROJECT_ID) || PROJECT_21631.equals(PROJECT_ID);
    }

    public static boolean isZhuqueS2() {
        return PROJECT_24322.equals(PROJECT_ID);
    }

    public static boolean isJinggangshan() {
        return PROJECT_26921.equals(PROJECT_ID);
    }

    /**
     * Tests a one-element list built from PROJECT_24013.
     */
    public static boolean isSayram() {
        return PROJECT_CODES_SAYRAM.contains(PROJECT_ID);
    }

    public static boolean isDongfeng() {
        return PROJECT_24718.equals(PROJECT_ID);
    }

    public static boolean isDongfeng25() {
        return PROJECT_24752.equals(PROJECT_ID) || PROJECT_24751.equals(PROJECT_ID)
                || PROJECT_24782.equals(PROJECT_ID);
    }

    /**
     * Combines isSupreme, isBurberry and isHuahai; two of these also make up is22pPlatformProject.
     */
    public static boolean isNotSupportSpringAnimation() {
        return isSupreme() || isBurberry() || isHuahai();
    }

    public static boolean isLafaAmg() {
        return PROJECT_24624.equals(PROJECT_ID) || PROJECT_24776.equals(PROJECT_ID) || PROJECT_25600.equals(PROJECT_ID);
    }

    public static boolean isKtm() {
        return PROJECT_24851.equals(PROJECT_ID);
    }

    /**
     * The list holds one literal code and the PROJECT_24019 constant.
     */
    public static boolean isZhuFeng() {
        return PROJECT_CODES_ZHUFENG.contains(PROJECT_ID);
    }

    /**
     * Also feeds is22pPlatformProject and isNotSupportSpringAnimation.
     */
    public static boolean isSupreme() {
        return PROJECT_23251.equals(PROJECT_ID);
    }

    /**
     * Tests a one-element list built from PROJECT_24075.
     */
    public static boolean isZhuqueC2() {
        return PROJECT_CODES_ZHUQUE_C2.contains(PROJECT_ID);
    }

    public static boolean isEmira() {
        return PROJECT_24813.equals(PROJECT_ID);
    }

    public static boolean isSwanGoose() {
        return PROJECT_25001.equals(PROJECT_ID) || PROJECT_25002.equals(PROJECT_ID)
                || PROJECT_25201.equals(PROJECT_ID) || PROJECT_25202.equals(PROJECT_ID);
    }

    public static boolean isInfiniti() {
        return PROJECT_24831.equals(PROJECT_ID) || PROJECT_24863.equals(PROJECT_ID)
                || PROJECT_24864.equals(PROJECT_ID) || PROJECT_24865.equals(PROJECT_ID);
    }

    public static boolean isPrado() {
        return PROJECT_25811.equals(PROJECT_ID) || PROJECT_25861.equals(PROJECT_ID)
                || PROJECT_25862.equals(PROJECT_ID) || PROJECT_25863.equals(PROJECT_ID);
    }

    public static boolean isCruiserL5() {
        return PROJECT_25055.equals(PROJECT_ID) || PROJECT_25292.equals(PROJECT_ID);
    }

    /**
     * Also feeds isDisableStaticBlurView.
     */
    public static boolean isCasioM() {
        return PROJECT_25711.equals(PROJECT_ID) || PROJECT_25712.equals(PROJECT_ID);
    }

    /**
     * True for the isFairLady codes or the isVenus code.
     */
    public static boolean isShortScreenDevice() {
        return isFairLady() || isVenus();
    }
}
