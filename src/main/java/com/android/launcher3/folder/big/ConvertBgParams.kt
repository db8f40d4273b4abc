/*
 * Holds the mutable geometry of a background: corner radius, integer pixel size, position and
 * translation, all changed in place by the update methods. The scale is declared in the body, so
 * the data-class equals, hashCode, copy and toString ignore it.
 */
package com.android.launcher3.folder.big

data class ConvertBgParams(
    var radius: Float,
    var sizeX:  Int,
    var sizeY:  Int,
    var x:      Float,
    var y:      Float,
    var tranX:  Float,
    var tranY:  Float,
) {

    /** The scale the background draws at while the icon is pressed or converts. */
    var scale: Float = 1f

    /**
     * Passes the current radius back into updateBg, so only size and position change.
     */
    fun updateBgWithoutRadius(sizeX: Int, sizeY: Int, x: Float, y: Float) {
        this.updateBg(this.radius, sizeX, sizeY, x, y)
    }

    fun updateBg(radius: Float, sizeX: Int, sizeY: Int, x: Float, y: Float) {
        this.radius = radius
        this.sizeX  = sizeX
        this.sizeY  = sizeY
        this.x      = x
        this.y      = y
    }

    fun updateRadiusByMenu(radius: Float) {
        this.radius = radius
    }

    fun updateTrans(tranX: Float, tranY: Float) {
        this.tranX = tranX
        this.tranY = tranY
    }
}
