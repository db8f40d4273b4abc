/*
 * Sorts each installed app icon in the all-apps drawer into one of six colour types and keeps the
 * results per icon theme, so the drawer can filter apps by colour. parseAllColorDatas works out a
 * theme index, then either builds fresh maps for that index or reuses the stored ones and parses
 * only the components it has not seen. The cur* fields point at the maps for the active index, and
 * every later read or write goes through them. updateIcon and removeIcon change single entries
 * only after a full parse has set loadFinished; they recompute the set of colour types present and
 * notify listeners only when that set changed.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.os.UserHandle
import android.util.SparseArray
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ThemeUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.togglebar.arrange.color.ArrangeColor
import com.android.launcher.togglebar.arrange.color.IconPalette
import com.android.launcher3.LauncherAppState
import com.android.launcher3.icons.IconCache
import com.android.launcher3.icons.cache.BaseIconCache
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.util.ComponentKey
import com.oplus.basecommon.log.LogUtils
import com.oplus.uxicon.helper.IconConfig
import java.util.Hashtable
import java.util.concurrent.atomic.AtomicBoolean

object DrawerIconPalette {

    private const val TAG = "DrawerIconPalette"
    /**
     * Index used when there is no IconConfig; parseAllColorDatas never reuses data stored under it
     * and always parses again.
     */
    private const val ICON_CONFIG_THEME_NOT_FOUND_INDEX = 100
    private const val FIRST_COLOR_TYPE = 0

    /**
     * Colour type codes handed to listeners and callers of getColorTypeByPackage;
     * DRAWER_COLOR_ORDER fixes the order in which they are shown.
     */
    const val COLOR_BLUE = 0
    const val COLOR_RED = 1
    const val COLOR_YELLOW = 2
    const val COLOR_GREEN = 3
    const val COLOR_WHITE = 4
    const val COLOR_GRAY = 5

    /**
     * Maps IconPalette's ArrangeColor onto the drawer codes, with BLACK_GREY becoming COLOR_GRAY;
     * the when is an exhaustive expression, so a new enum constant must be added here before this
     * compiles.
     */
    private fun arrangeColorToDrawerColorType(arrangeColor: ArrangeColor) = when (arrangeColor) {
        ArrangeColor.BLUE -> COLOR_BLUE
        ArrangeColor.RED -> COLOR_RED
        ArrangeColor.GREEN -> COLOR_GREEN
        ArrangeColor.YELLOW -> COLOR_YELLOW
        ArrangeColor.WHITE -> COLOR_WHITE
        ArrangeColor.BLACK_GREY -> COLOR_GRAY
    }


    /**
     * Order that getCurrentSortedColorType returns: blue, red, yellow, green, white, gray,
     * whatever order the types were found in.
     */
    private val DRAWER_COLOR_ORDER = listOf(COLOR_BLUE, COLOR_RED, COLOR_YELLOW, COLOR_GREEN, COLOR_WHITE, COLOR_GRAY)

    /**
     * Per theme index, maps a "user@package" key to every component key of that package for that
     * user; removeIcon uses it to find all activities of a package.
     */
    private val pkgToComponentKey = Hashtable<Int, Hashtable<String, MutableSet<ComponentKey>>>()

    /**
     * Per theme index, the colour data of each component; kept across theme switches so that
     * returning to a theme only parses apps not yet seen.
     */
    private val colorDatas = Hashtable<Int, Hashtable<ComponentKey, DrawerColorData>>()
    /**
     * Per theme index, the set of colour types present among that theme's icons.
     */
    private val iconTypes = Hashtable<Int, MutableSet<Int>>()

    private val colorUpdateListener = ArrayList<ColorChangedListener>()


    /**
     * When data is reused these alias the maps stored for currentIconConfigIndex, so writes
     * through them also update the per-theme tables; fresh maps are stored by createNewColorData
     * after parsing.
     */
    private var curIconConfigColorDatas = Hashtable<ComponentKey, DrawerColorData>()
    private var curIconConfigPkgToComponentKey = Hashtable<String, MutableSet<ComponentKey>>()
    private var curIconConfigIconType = mutableSetOf<Int>()

    /**
     * Key into the per-theme tables, recomputed at each full parse.
     */
    private var currentIconConfigIndex: Int = ICON_CONFIG_THEME_NOT_FOUND_INDEX

    private var hasInit = false

    /**
     * Example: theme 2 in dark icon mode gives 102, theme 1 with artPlusOn 1 gives 101, and theme
     * 2 outside dark icon mode stays 2; with no IconConfig the index stays at the not-found value.
     */
    private fun setCurrentIconConfigIndex(context: Context) {
        currentIconConfigIndex = ICON_CONFIG_THEME_NOT_FOUND_INDEX
        val iconConfig: IconConfig? = LauncherIconConfig.getInstance().iconConfig
        if (iconConfig != null) {
            LogUtils.d("AllApps", TAG, "iconConfig=$iconConfig")
            currentIconConfigIndex = iconConfig.theme
            // Dark icon mode (theme 2) and art-plus variants are offset by 100
            if (iconConfig.theme == 2 && ThemeUtils.isDarkIconMode(context)) {
                currentIconConfigIndex += 100
            } else if (iconConfig.theme != 2 && iconConfig.artPlusOn == 1) {
                currentIconConfigIndex += 100
            }
        }
    }

    private fun onParseAllIconStart() {
        LogUtils.d("AllApps", TAG, "onParseAllIconStart, listener.size=${colorUpdateListener.size}")
        colorUpdateListener.forEach {
            it.onParseAllIconStart()
        }
    }

    private fun onParseAllIconEnd() {
        LogUtils.d("AllApps", TAG, "onParseAllIconEnd")
        colorUpdateListener.forEach {
            it.onParseAllIconEnd()
        }
    }

    private fun onColorTypeUpdate() {
        LogUtils.d("AllApps", TAG, "onColorTypeUpdate: $iconTypes")
        colorUpdateListener.forEach {
            it.onColorTypeUpdate()
        }
    }

    private fun getPackageNameUserKey(pkg: String, user: Int) = "${user}@$pkg"

    /**
     * true gives empty maps that are not yet in the per-theme tables; false points at the stored
     * maps, falling back to empty maps that are not stored.
     */
    private fun setCurrentColorData(createNew: Boolean) {
        if (createNew) {
            curIconConfigColorDatas = Hashtable()
            curIconConfigIconType = mutableSetOf()
            curIconConfigPkgToComponentKey = Hashtable()
        } else {
            curIconConfigColorDatas = colorDatas[currentIconConfigIndex] ?: Hashtable()
            curIconConfigIconType = iconTypes[currentIconConfigIndex] ?: mutableSetOf()
            curIconConfigPkgToComponentKey = pkgToComponentKey[currentIconConfigIndex] ?: Hashtable()
        }
    }

    /**
     * Parses every app into fresh maps and only then stores them under the current index,
     * replacing anything that was there.
     */
    private fun createNewColorData(appInfos: ArrayList<AppInfo>, launcher: Launcher?, iconCache: IconCache?) {
        setCurrentColorData(true)
        appInfos.forEach {
            parseColorData(it, launcher, iconCache)
        }
        colorDatas[currentIconConfigIndex] = curIconConfigColorDatas
        iconTypes[currentIconConfigIndex] = curIconConfigIconType
        pkgToComponentKey[currentIconConfigIndex] = curIconConfigPkgToComponentKey
    }

    /**
     * Keeps the stored results and parses only components missing from the current theme's colour
     * data, such as apps installed while another theme was active.
     */
    private fun reuseExistIconConfigData(appInfos: ArrayList<AppInfo>, launcher: Launcher?, iconCache: IconCache?) {
        LogUtils.d(
            "AllApps",
            TAG,
            "reuseExistIconConfigData, currentIconConfigIndex=$currentIconConfigIndex, launcherNull=${launcher == null}, iconCache=$iconCache"
        )
        setCurrentColorData(false)
        appInfos.forEach { appInfo ->
            val componentKey = ComponentKey(appInfo.componentName, appInfo.user)
            if (!curIconConfigColorDatas.containsKey(componentKey)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("AllApps", TAG, "reuseExistIconConfigData, add new package: $componentKey")
                }
                parseColorData(appInfo, launcher, iconCache)
            }
        }
    }

    private var loadFinished = AtomicBoolean(false)

    /**
     * Returns before notifying anyone when either feature flag is off. Otherwise loadFinished
     * stays false while parsing, so updateIcon and removeIcon ignore calls in the meantime. It is
     * set to true at the end even if parsing was skipped because the Launcher or IconCache was
     * null.
     */
    fun parseAllColorDatas() {
        if (!FeatureOption.isSupportColorFilter()) {
            LogUtils.i("AllApps", TAG, "color filter disable, return.")
            return
        }
        if (!FeatureOption.isSupportColorFilterForTheme()) {
            LogUtils.i("AllApps", TAG, "color filter disable for theme, return.")
            return
        }
        onParseAllIconStart()
        loadFinished.set(false)
        val context = LauncherApplication.getAppContext()
        setCurrentIconConfigIndex(context)
        hasInit = true
        val launcherAppState = LauncherAppState.getInstance(context)
        // Works on a shallow clone of the model's list, so removing non-installed entries leaves
        // the model's own list untouched.
        val tmpList = launcherAppState.getModel().mBgAllAppsList.data.clone() as ArrayList<AppInfo>
        val launcher: Launcher? = launcherAppState.model.launcher
        val iconCache: IconCache? = launcherAppState.iconCache
        tmpList.removeIf {
            it.mInstallState.isNonInstalled
        }
        LogUtils.d("AllApps", TAG, "parseAllColorDatas, size=${tmpList.size}, begin")
        val start = System.currentTimeMillis()
        // Reuses data only when the theme was identified and data already exists for it; otherwise
        // it builds the maps from scratch.
        if (currentIconConfigIndex != ICON_CONFIG_THEME_NOT_FOUND_INDEX && colorDatas[currentIconConfigIndex] != null) {
            if (launcher != null && iconCache != null) {
                reuseExistIconConfigData(tmpList, launcher, iconCache)
            } else {
                LogUtils.e(TAG, "parseAllColorDatas: launcher is null, skip reuseExistIconConfigData")
            }
        } else {
            if (launcher != null && iconCache != null) {
                createNewColorData(tmpList, launcher, iconCache)
            } else {
                LogUtils.e(TAG, "parseAllColorDatas: launcher is null, skip createNewColorData")
            }
        }
        LogUtils.d("AllApps", TAG, "parseAllColorDatas, end, cost time=${(System.currentTimeMillis() - start)}")

        onParseAllIconEnd()
        loadFinished.set(true)
    }

    /**
     * Removes every component of each given package for this user; does nothing until a full parse
     * has finished or while the drawer colour filter is disabled.
     */
    fun removeIcon(pkgs: ArrayList<String>?, user: UserHandle) {
        if (!loadFinished.get()) {
            LogUtils.e(TAG, "removeIcon, parse not finish")
            return;
        }
        if (AppFeatureUtils.disableDrawerColorFilter) {
            LogUtils.e(TAG, "removeIcon, color filter disable.")
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "AllApps", TAG, "removeIcon, pkgs=$pkgs, user=$user",
            )
        }

        // A copy taken before any change, compared with the recomputed set to decide whether to
        // notify listeners.
        val oldColorTypes = curIconConfigIconType.toSet()
        pkgs?.forEach { pkg ->
            val pkgKey = getPackageNameUserKey(pkg, user.identifier)
            val componentKeys = curIconConfigPkgToComponentKey[pkgKey]
            componentKeys?.forEach { componentKey ->
                curIconConfigColorDatas[componentKey]?.let {
                    // Only components known under the current theme are looked up, but each one is
                    // removed from every theme's table, and the package key is removed from every
                    // theme's package map, so switching back to another theme does not bring the
                    // removed apps back.
                    colorDatas.forEach {
                        it.value.entries.removeIf {
                            it.key == componentKey
                        }
                    }
                    pkgToComponentKey.forEach {
                        it.value.entries.removeIf {
                            it.key == pkgKey
                        }
                    }
                }
            }
        }
        // Rebuilds the type set from the colour data that remains, dropping colours no remaining
        // app has.
        calculateColorTypeByExistData()
        if (oldColorTypes != curIconConfigIconType) {
            onColorTypeUpdate()
        }
    }

    fun saveBitmapToFile(bitmap: Bitmap?, fileName: String) {
    }

    /**
     * Callbacks run synchronously on the caller's thread, in the order the listeners were
     * registered.
     */
    interface ColorChangedListener {
        fun onColorTypeUpdate()

        fun onParseAllIconStart()
        fun onParseAllIconEnd()
    }

    /**
     * A [ColorChangedListener] that only wants to know that the colours changed: a new colour
     * type or the end of a parse both call [onColorUpdate].
     */
    interface ColorUpdateListener : ColorChangedListener {
        fun onColorUpdate()

        override fun onColorTypeUpdate() = onColorUpdate()

        override fun onParseAllIconStart() {}

        override fun onParseAllIconEnd() = onColorUpdate()
    }

    /**
     * Listeners are kept in a plain list: registering the same one twice makes it fire twice, and
     * each unregister call removes one occurrence.
     */
    fun registerColorUpdateListener(listener: ColorChangedListener) {
        colorUpdateListener.add(listener)
    }

    fun unregisterColorUpdateListener(listener: ColorChangedListener) {
        colorUpdateListener.remove(listener)
    }

    /**
     * Reports false whenever theme colour filtering is unsupported, even if the flag is set.
     */
    fun loadFinished() = if (!FeatureOption.isSupportColorFilterForTheme()) {
        false
    } else {
        loadFinished.get()
    }

    /**
     * Adds to an existing set in place, so the put stores the same set again; otherwise it starts
     * a one-element set.
     */
    private fun storePackageAndComponentKey(packagename: String, componentKey: ComponentKey) {
        val key = getPackageNameUserKey(packagename, componentKey.user.identifier)
        val componentKeySet = curIconConfigPkgToComponentKey[key]
        if (componentKeySet != null) {
            componentKeySet.add(componentKey)
            curIconConfigPkgToComponentKey[key] = componentKeySet
        } else {
            curIconConfigPkgToComponentKey[key] = mutableSetOf(componentKey)
        }
    }

    private fun parseColorData(appInfo: AppInfo, launcher: Launcher?, iconCache: IconCache?) {
        if (!FeatureOption.isSupportColorFilter()) {
            LogUtils.i("AllApps", TAG, "color filter disable, return.")
            return
        }
        if (!FeatureOption.isSupportColorFilterForTheme()) {
            LogUtils.i("AllApps", TAG, "color filter disable for theme, return.")
            return
        }
        // Classifies the icon bitmap already held by the AppInfo.
        val icon = appInfo.bitmap.icon
        parseColorWithBitmap(icon, ComponentKey(appInfo.componentName, appInfo.user))
    }

    /**
     * Overwrites the component's entry with a single colour type and adds that type to the set.
     * The set only grows here, so a colour no app uses any more stays until removeColorsIfNeeded
     * or calculateColorTypeByExistData drops it.
     */
    fun parseColorWithBitmap(bitmap: Bitmap, componentKey: ComponentKey) {
        val packagename = componentKey.componentName.packageName
        storePackageAndComponentKey(packagename, componentKey)
        val colorType = arrangeColorToDrawerColorType(IconPalette.getIconColors(bitmap).colorType)
        curIconConfigColorDatas[componentKey] = DrawerColorData(componentKey, listOf(colorType))
        curIconConfigIconType.add(colorType)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("AllApps", TAG, "parseColorWithBitmap: $componentKey -> $colorType")
        }
    }

    private fun calculateColorTypeByExistData() {
        if (!loadFinished.get()) {
            LogUtils.e(TAG, "calculateColorTypeByExistData, parse not finish")
            return;
        }
        // Clears the set and refills it from every remaining entry; does nothing while a full
        // parse is running.
        curIconConfigIconType.clear()
        curIconConfigColorDatas.entries.forEach { curIconConfigIconType.addAll((it.value.colorList).toSet()) }
    }

    /**
     * Classifies one component again when its cache entry changes; a null entry does nothing.
     * Example: if the only red app turns blue, red is dropped and blue is added, so the set
     * changes and listeners are notified.
     */
    fun updateIcon(componentName: ComponentName, user: UserHandle, entry: BaseIconCache.CacheEntry?) {
        if (!loadFinished.get()) {
            LogUtils.e(TAG, "updateIcon, parse not finish")
            return;
        }

        if (!FeatureOption.isSupportColorFilter() || !FeatureOption.isSupportColorFilterForTheme()) {
            LogUtils.e(TAG, "updateIcon, color filter disable now.")
            return
        }
        if (entry != null) {
            val componentKey = ComponentKey(componentName, user)
            val oldColorTypes = curIconConfigIconType.toSet()
            val data = curIconConfigColorDatas[componentKey]
            removeColorsIfNeeded(data)
            val colorBitmap = entry.bitmap.icon
            parseColorWithBitmap(colorBitmap, componentKey)
            if (oldColorTypes != curIconConfigIconType) {
                // 颜色集合有变化，刷新颜色view
                onColorTypeUpdate()
            }
        }
    }

    /**
     * 主题切换
     * 一个包名，应用内切换颜色。需要先把原有的颜色清理出掉，再往里面加新的颜色
     */
    fun removeColorsIfNeeded(oldData: DrawerColorData?) {
        if (oldData == null) return
        // Counts how many entries hold each type, the old entry included. With counts red=1 and
        // blue=3 and old data [red], red leaves the type set and blue stays, because other apps
        // still have it.
        val tmp = SparseArray<Int>(curIconConfigIconType.size)
        curIconConfigColorDatas.entries.forEach {
            it.value.colorList.forEach {
                val colorValue = tmp.get(it)
                if (colorValue == null) {
                    tmp.set(it, 1)
                } else {
                    tmp.set(it, colorValue + 1)
                }
            }
        }

        // 本次更新，该颜色的数量只有1，证明切换主题前只有一个相同的，清理出去
        for (index in 0 until tmp.size()) {
            val colorType = tmp.keyAt(index)
            val count = tmp.valueAt(index)
            if (oldData.colorList.contains(colorType) && count == 1) {
                curIconConfigIconType.remove(colorType)
            }
        }
    }

    /**
     * A null or empty package name does nothing; otherwise it delegates to the list form.
     */
    fun removeIcon(pkg: String?, user: UserHandle) {
        if (pkg.isNullOrEmpty()) return
        removeIcon(arrayListOf(pkg), user)
    }

    /**
     * Setting this opens or closes updateIcon, removeIcon and calculateColorTypeByExistData
     * without a full parse.
     */
    fun setLoadFinished(isFinished: Boolean) {
        loadFinished.set(isFinished)
    }


    fun getCurrentSortedColorType(): List<Int>? {
        if (!FeatureOption.isSupportColorFilterForTheme()) {
            return null
        }
        // Example: a current type set of {3, 0} gives [0, 3], in DRAWER_COLOR_ORDER order.
        return DRAWER_COLOR_ORDER.filterTo(mutableListOf()) { curIconConfigIconType.contains(it) }
    }


    /**
     * Null when the component has not been parsed under the current theme.
     */
    fun getColorTypeByPackage(componentKey: ComponentKey): List<Int>? {
        return curIconConfigColorDatas[componentKey]?.colorList
    }
}
