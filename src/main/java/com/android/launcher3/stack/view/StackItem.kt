/*
 * Wraps an ItemInfo as a carousel item whose identity is a scene key. An explicit key wins, then
 * the item's id, then "-1". Equality and hashing go by that key, and itemInfo is compared only
 * when both keys fall back to "-1".
 */
package com.android.launcher3.stack.view

import com.android.launcher3.model.data.ItemInfo
import garsatia.appplugin.groupcard.widget.carousel.CarouselItem

class StackItem(mySceneKey: String?, var itemInfo: ItemInfo?) :
    CarouselItem {

    private var mySceneKey: String? = mySceneKey


    override fun getSceneKey(): String {
        // Example: with a null key and itemInfo id 42 the key is "42"; with both null it is "-1".
        return mySceneKey ?: itemInfo?.id?.toString() ?: "-1"
    }

    /**
     * Hashes the derived sceneKey, and itemInfo only for the "-1" key, so items that compare
     * equal hash the same.
     */
    override fun hashCode(): Int {
        var result = sceneKey.hashCode()
        if (sceneKey == "-1") itemInfo?.let { result = result * 31 + it.hashCode() }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        return if (sceneKey != (other as StackItem).sceneKey) {
            false
        } else if (sceneKey == other.sceneKey && sceneKey != "-1"){
            //比对sceneKey，相等且不是-1默认值则认为是同一个对象
            true
        }  else itemInfo == other.itemInfo
    }

    override fun toString(): String {
        return "StackItem{sceneKey=$sceneKey, itemInfo=$itemInfo}, hash=${hashCode()}"
    }

    /**
     * Rekeying changes hashCode, so do not call this while the item is held in a hash-based
     * collection.
     */
    override fun setSceneKey(key: String){
        this.mySceneKey = key
    }

}
