package com.oplus.uxicon.ui.download

interface IIconDisusedListener {

    /**
     * Callback when icons will be disused in short time.
     * @param pkgName List of disused package names.
     */
    fun onIconDisused(pkgName: List<String>)
}
