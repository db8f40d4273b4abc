/*
 * Keeps the display order of app categories as a map from category alias name to position. The map
 * is cached in itemOrderMap and stored as one JSON string in SharedPreferences.
 * getCategoryFolderOrder fills the cache lazily through loadItemsOrder, which parses the stored
 * JSON, adds finance and read to maps that lack them, and puts prediction at the top. With nothing
 * stored, it builds defaults from the CategoryType indexes instead. addCarrierSort and
 * filterCarrierSort insert or remove the carrier category by shifting the entries around it, and
 * every write goes through saveMapToPref, which replaces the whole preference file.
 */
package com.android.launcher3.allapps.appcategory

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.debug.DebugLog2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.launcher.AnimationLogger
import com.android.launcher3.R
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils

object AppCategoryType {
    private const val TAG = "AppCategoryType"
    private const val KEY_CATEGORY_ORDER_PREFS = "category_order_prefs"
    private const val KEY_ITEM_ORDER = "item_order"

    /**
     * Integer codes equal to the index of the CategoryType entry of the same name; TYPE_OTHER
     * (200) is also the order returned for unknown categories.
     */
    const val TYPE_SUGGESTION = 0
    const val TYPE_COMMUNICATE = 1
    const val TYPE_TOOLS = 2
    const val TYPE_PHOTOS = 3
    const val TYPE_ENTERTAINMENT = 4
    const val TYPE_SHOPPING = 5
    const val TYPE_GAMES = 6
    const val TYPE_TRAVEL = 7
    const val TYPE_HEALTH = 8
    const val TYPE_WORK = 9
    const val TYPE_FINANCE = 10
    const val TYPE_EDUCATION = 11
    const val TYPE_READ = 12
    const val TYPE_PREDICTION = 13
    const val TYPE_CARRIER = 100

    const val TYPE_OTHER = 200

    /**
     * Null until first loaded; after that it is the live map that saveItemsOrder changes and
     * saveMapToPref writes.
     */
    private var itemOrderMap: HashMap<String, Int>? = null

    @JvmStatic
    private fun addCarrierSort(map: HashMap<String, Int>) {
        // Does nothing unless carrier folders are enabled and carrierCategoryFolderAttr is
        // non-null; the first value of that pair is the wanted carrier position.
        if (AppFeatureUtils.hasCarrierCategoryFolder) {
            val sortResult = AppFeatureUtils.carrierCategoryFolderAttr
            sortResult?.let {
                val newSort = it.first
                var sameSortName = -1
                // Any match holds exactly newSort, so sameSortName ends up either -1 or newSort
                // itself.
                for ((key, value) in map) {
                    if (value == newSort) {
                        sameSortName = map[key] ?: -1
                    }
                }

                // 没有同顺序项就直接放入，有就把该顺序及之后的项后移一位再放入
                if (sameSortName == -1) {
                    map[CategoryType.TYPE_CARRIER.aliasName] = newSort
                } else {
                    // Example: {a:0, b:1, c:2} with newSort 1 becomes {a:0, b:2, c:3, carrier:1}.
                    for ((key, value) in map) {
                        if (value >= sameSortName) {
                            map[key] = value + 1
                        }
                    }
                    map[CategoryType.TYPE_CARRIER.aliasName] = newSort
                }
                LogUtils.d(TAG, "getDefaultItemOrderMap, add carrier sort: $newSort, map=$map")
            }
        }
    }

    private fun ensurePredictionInItemOrderMap() {
        // Does nothing while no order has been loaded yet.
        val map = itemOrderMap ?: return

        if (map.containsKey(CategoryType.TYPE_PREDICTION.aliasName)) return

        // Push the existing items below 100 down by one and put prediction at 0.
        for ((key, value) in map.toList()) {
            // The range 0..99 leaves carrier (100) and other (200) where they are; e.g. suggestion
            // 0 and communicate 1 become 1 and 2, and prediction then takes 0.
            if (value in 0..99) {
                map[key] = value + 1
            }
        }
        map[CategoryType.TYPE_PREDICTION.aliasName] = 0
        // Saved right away so that the next load already contains prediction.
        saveMapToPref(map)
        itemOrderMap = map
    }

    @JvmStatic
    fun filterCarrierSort(sortMap: HashMap<String, Int>) {
        if (AppFeatureUtils.hasCarrierCategoryFolder) {
            // Reverses addCarrierSort: it drops carrier and closes the gap, so with carrier at 3
            // an entry at 4 moves to 3 while entries at or below 3 stay. With no carrier key, the
            // map is left unchanged.
            val carrierIndex = sortMap[CategoryType.TYPE_CARRIER.aliasName] ?: return
            sortMap.remove(CategoryType.TYPE_CARRIER.aliasName)
            for ((key, value) in sortMap) {
                if (value > carrierIndex) {
                    sortMap[key] = value - 1
                }
            }
        }
    }

    // 文件夹分类编号映射为全部应用的分类
    @JvmStatic
    fun folderTypeToEnumCategoryType(folderCategory: Int): String {
        // Several codes share one category, e.g. 3 and 6 both give travel; any code not listed,
        // negative ones included, falls back to other.
        return when (folderCategory) {
            0 -> CategoryType.TYPE_WORK.aliasName
            1, 11 -> CategoryType.TYPE_TOOLS.aliasName
            2 -> CategoryType.TYPE_SHOPPING.aliasName
            3, 6 -> CategoryType.TYPE_TRAVEL.aliasName
            4 -> CategoryType.TYPE_EDUCATION.aliasName
            5 -> CategoryType.TYPE_FINANCE.aliasName
            7 -> CategoryType.TYPE_PHOTOS.aliasName
            8 -> CategoryType.TYPE_COMMUNICATE.aliasName
            9, 13 -> CategoryType.TYPE_HEALTH.aliasName
            10, 14, 16 -> CategoryType.TYPE_ENTERTAINMENT.aliasName
            12 -> CategoryType.TYPE_READ.aliasName
            15 -> CategoryType.TYPE_GAMES.aliasName
            50 -> CategoryType.TYPE_CARRIER.aliasName
            else -> CategoryType.TYPE_OTHER.aliasName
        }
    }

    @JvmStatic
    fun getCarrierCategoryTitle(context: Context): String {
        if (AppFeatureUtils.hasCarrierCategoryFolder) {
            val sortResult = AppFeatureUtils.carrierCategoryFolderAttr
            sortResult?.let {
                // The configured title is used as a string resource name. If no resource matches,
                // getIdentifier returns 0, getString throws, and the raw title is shown as text. A
                // null title falls back to the others string.
                return it.second?.let { title ->
                    try {
                        val id = context.resources.getIdentifier(title, "string", context.packageName)
                        context.getString(id)
                    } catch (e: Throwable) {
                        CallerLogUtils.b("getCarrierCategoryTitle fail, using the config title, id=", TAG, e)
                        title
                    }
                } ?: context.getString(R.string.category_type_others)
            }
        }
        return context.getString(R.string.category_type_others)
    }

    @JvmStatic
    fun getCategoryFolderOrder(type: String): Int {
        // Loads on first use, with the application context.
        if (itemOrderMap == null) {
            loadItemsOrder(LauncherApplication.getAppContext())
        }
        // Unknown types get 200, which places them after every known category, including carrier
        // at its default 100.
        return itemOrderMap?.get(type) ?: TYPE_OTHER
    }

    @JvmStatic
    fun getCategoryMapFromPref(context: Context?): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        // Reads a fresh copy of the stored order without touching itemOrderMap and without
        // migration; a null context, no stored JSON or unparsable JSON all give an empty map.
        if (context == null) return map

        val prefs = context.getSharedPreferences(KEY_CATEGORY_ORDER_PREFS, Context.MODE_PRIVATE)
        val jsonStr = prefs.getString(KEY_ITEM_ORDER, null) ?: return map

        val tempMap: Map<String, Int>? = try {
            Gson().fromJson(jsonStr, object : TypeToken<Map<String, Int>>() {}.type)
        } catch (e: Throwable) {
            DebugLog2.a("parse json error ", TAG, e)
            null
        }
        tempMap?.let { map.putAll(it) }
        return map
    }

    @JvmStatic
    fun getCategoryTitle(context: Context, categoryType: String?): String {
        // A null or unrecognised alias falls through to the others title; the carrier title comes
        // from device configuration.
        return when (categoryType) {
            CategoryType.TYPE_COMMUNICATE.aliasName -> context.getString(R.string.category_type_social)
            CategoryType.TYPE_TOOLS.aliasName -> context.getString(R.string.category_type_tools)
            CategoryType.TYPE_PHOTOS.aliasName -> context.getString(R.string.category_type_photos)
            CategoryType.TYPE_ENTERTAINMENT.aliasName -> context.getString(R.string.category_type_entertainment)
            CategoryType.TYPE_SHOPPING.aliasName -> context.getString(R.string.category_type_shopping)
            CategoryType.TYPE_GAMES.aliasName -> context.getString(R.string.category_type_games)
            CategoryType.TYPE_TRAVEL.aliasName -> context.getString(R.string.category_type_travel)
            CategoryType.TYPE_HEALTH.aliasName -> context.getString(R.string.category_type_health)
            CategoryType.TYPE_WORK.aliasName -> context.getString(R.string.app_category_work_office)
            CategoryType.TYPE_FINANCE.aliasName -> context.getString(R.string.app_category_work_finance)
            CategoryType.TYPE_EDUCATION.aliasName -> context.getString(R.string.category_type_education)
            CategoryType.TYPE_READ.aliasName -> context.getString(R.string.app_category_news_reader)
            CategoryType.TYPE_SUGGESTION.aliasName -> context.getString(R.string.category_type_recently)
            CategoryType.TYPE_PREDICTION.aliasName -> context.getString(R.string.category_type_suggestions)
            CategoryType.TYPE_CARRIER.aliasName -> getCarrierCategoryTitle(context)
            else -> context.getString(R.string.category_type_others)
        }
    }

    @JvmStatic
    private fun getDefaultItemOrderMap(): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        // Starts from each enum index, so here prediction sits at 13, carrier at 100 and other at
        // 200 until addCarrierSort may move carrier. This default map is not saved.
        CategoryType.entries.forEach {
            map[it.aliasName] = it.index
        }

        // 追加运营商分类的排序
        addCarrierSort(map)

        return map
    }

    private fun loadItemsOrder(context: Context) {
        val prefs = context.getSharedPreferences(KEY_CATEGORY_ORDER_PREFS, Context.MODE_PRIVATE)
        val jsonStr = prefs.getString(KEY_ITEM_ORDER, null)
        if (jsonStr == null) {
            // 初始状态没有排序信息，直接按照默认顺序
            itemOrderMap = getDefaultItemOrderMap()
            return
        }
        // A parse failure falls through to the defaults below, and so does JSON that Gson turns
        // into null.
        val tempMap: HashMap<String, Int>? = try {
            Gson().fromJson(jsonStr, object : TypeToken<HashMap<String, Int>>() {}.type)
        } catch (e: Throwable) {
            DebugLog2.a("parse json error ", TAG, e)
            null
        }

        tempMap?.let {
            // The parsed map is migrated and copied first, and prediction is ensured only
            // afterwards, because ensurePredictionInItemOrderMap works on itemOrderMap.
            itemOrderMap = it.let {
                HashMap<String, Int>().apply {
                    putAll(tryUpdatePrefMap(it))
                }
            }
            ensurePredictionInItemOrderMap()
        } ?: run {
            itemOrderMap = getDefaultItemOrderMap()
        }
    }

    @JvmStatic
    fun saveItemsOrder(items: List<BaseAllAppsAdapter.CategoryAdapterItem>) {
        // Only items with viewType 1 record a folder order. If itemOrderMap has not been loaded,
        // nothing is set, and saveMapToPref gets null and writes nothing.
        items.forEach {
            if (it.viewType == 1) {
                itemOrderMap?.set(it.enumType, it.categoryFolderOrder)
            }
        }
        saveMapToPref(itemOrderMap)
    }

    /**
     * Returns the map to use: either the same map changed in place, or defaults when work or
     * education is missing.
     */
    private fun tryUpdatePrefMap(map: HashMap<String, Int>, isRestore: Boolean = false): HashMap<String, Int> {
        // 已包含金融和阅读分类则无需迁移
        if (map.containsKey(CategoryType.TYPE_FINANCE.aliasName) && map.containsKey(CategoryType.TYPE_READ.aliasName)) {
            // 调用方是备份恢复，就去保存
            if (isRestore) {
                saveMapToPref(map)
            }
            return map
        } else {
            // Example: work 9, education 10, and no finance or read. Values above 9 shift, so
            // education becomes 11, carrier 101 and other 201, and finance takes 10. Education is
            // read after that shift, so eduPos is 11; values above 11 shift and read takes 12.
            val workPos = map[CategoryType.TYPE_WORK.aliasName]

            workPos?.let { pos ->
                // 在工作分类之后插入金融分类
                for ((key, value) in map) {
                    if (value > pos) {
                        map[key] = value + 1
                    }
                }
                map[CategoryType.TYPE_FINANCE.aliasName] = pos + 1

                val educationPos = map[CategoryType.TYPE_EDUCATION.aliasName]
                educationPos?.let { eduPos ->
                    // 在教育分类之后插入阅读分类
                    for ((key, value) in map) {
                        if (value > eduPos) {
                            map[key] = value + 1
                        }
                    }
                    map[CategoryType.TYPE_READ.aliasName] = eduPos + 1
                    saveMapToPref(map)
                } ?: run {
                    // A map lacking education, or lacking work below, is replaced by the defaults,
                    // which are returned unsaved.
                    return getDefaultItemOrderMap()
                } // END educationPos?.let
            } ?: run {
                return getDefaultItemOrderMap()
            } // END workPos?.let
        }
        return map
    }

    /** 运营商排序发生改变时，同步该修改至内存和SP中 */
    @JvmStatic
    fun updateCarrierSortIntoMap() {
        val context = LauncherApplication.getAppContext()
        // When the map is already loaded, carrier is reinserted at its configured position;
        // otherwise loading from prefs builds the map.
        itemOrderMap?.let {
            addCarrierSort(it)
        } ?: run {
            loadItemsOrder(context)
        }

        // Saves only if an order was stored before, so a device still on defaults keeps no stored
        // JSON and keeps rebuilding the defaults.
        val isSaveExist = context.getSharedPreferences(KEY_CATEGORY_ORDER_PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ITEM_ORDER, null) != null

        if(isSaveExist) {
            saveMapToPref(itemOrderMap)
        }
        AnimationLogger.b("updateCarrierSortIntoMap: ", itemOrderMap, TAG)
    }

    @JvmStatic
    fun saveMapToPref(map: HashMap<String, Int>?) {
        map ?: return

        val context = LauncherApplication.getAppContext()
        val prefs = context.getSharedPreferences(KEY_CATEGORY_ORDER_PREFS, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val jsonStr: String? = try {
            Gson().toJson(map)
        } catch (e: Throwable) {
            DebugLog2.a("saveMapToPref fail ", TAG, e)
            null
        }
        // clear() wipes every key in this preference file before the write. If toJson failed, the
        // stored order is gone and the next load falls back to defaults. apply() writes
        // asynchronously, but later reads through the same prefs see the new value.
        editor.clear()
        jsonStr?.let {
            editor.putString(KEY_ITEM_ORDER, it)
        }
        editor.apply()
    }

    @JvmStatic
    fun restoreCategoryOrder(context: Context?, categoryOrderMap: HashMap<String, Int>?) {
        context ?: return

        // Null or empty input means the defaults are used.
        val resultMap = if (categoryOrderMap.isNullOrEmpty()) {
            // 数据不存在直接重置
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "restoreCategoryOrder get default")
            getDefaultItemOrderMap()
        } else {
            if (AppFeatureUtils.hasCarrierCategoryFolder) {
                addCarrierSort(categoryOrderMap)
            }
            categoryOrderMap
        }

        // With isRestore true, the result is saved even when no migration is needed. Loading
        // afterwards rebuilds itemOrderMap from what was just stored, including the prediction
        // step.
        tryUpdatePrefMap(resultMap, true)
        loadItemsOrder(context)
    }
}
