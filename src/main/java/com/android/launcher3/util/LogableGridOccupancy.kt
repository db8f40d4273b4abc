/*
 * Grid occupancy that also keeps a text label for each occupied cell, so the grid can be dumped
 * for logs. Marking a cell writes both its boolean and its label, and clearing it removes the
 * label. toString draws the labels row by row, top to bottom.
 */
package com.android.launcher3.util

import android.graphics.Rect

import com.android.launcher3.model.data.ItemInfo

class LogableGridOccupancy(countX: Int, countY: Int) : GridOccupancy(countX, countY) {

    /**
     * Keys are "x-y"; values are the caller's label or "***", and a null label prints as blank.
     */
    var logs = HashMap<String, String?>()

    private fun generateLogKey(cellX: Int, cellY: Int): String {
        return "$cellX-$cellY"
    }

    /**
     * A negative origin marks nothing; out-of-range cells are skipped. A 2x2 at (1,1) labels (1,1)
     * with the message, since columns are walked first, and gives (1,2), (2,1) and (2,2) "***".
     */
    fun markCells(cellX: Int, cellY: Int, spanX: Int, spanY: Int, value: Boolean, logMsg: String?) {
        if (cellX < 0 || cellY < 0) return
        var isFirst = true
        for (x in cellX until cellX + spanX) {
            if (x >= mCountX) {
                continue
            }
            for (y in cellY until cellY + spanY) {
                if (y >= mCountY) {
                    continue
                }
                cells[x][y] = value
                if (value) {
                    if (isFirst) {
                        logs[generateLogKey(x, y)] = logMsg
                    } else {
                        logs[generateLogKey(x, y)] = "***"
                    }
                    isFirst = false
                } else {
                    logs.remove(generateLogKey(x, y))
                }
            }
        }
    }

    override fun toString(): String {
        return toString("")
    }

    /**
     * Each row starts on a new line with the prefix and a tab; the last row gets no trailing
     * newline.
     */
    fun toString(prefix: String, useFormatStyle: Boolean = false): String {
        val s = StringBuilder()
        s.append("\n")
        s.append(prefix)
        s.append("\t")
        for (y in 0 until mCountY) {
            for (x in 0 until mCountX) {
                generateCellPrintInfo(logs[generateLogKey(x, y)], s, useFormatStyle)
            }
            if (y != mCountY - 1) {
                s.append("\n")
                s.append(prefix)
                s.append("\t")
            }
        }
        return s.toString()
    }

    fun markCells(r: Rect, value: Boolean, logMsg: String?) {
        markCells(r.left, r.top, r.width(), r.height(), value, logMsg)
    }

    fun markCells(cell: CellAndSpan, value: Boolean, logMsg: String?) {
        markCells(cell.cellX, cell.cellY, cell.spanX, cell.spanY, value, logMsg)
    }

    fun markCells(item: ItemInfo, value: Boolean, logMsg: String?) {
        markCells(item.cellX, item.cellY, item.spanX, item.spanY, value, logMsg)
    }

    companion object {
        private const val TAG = "LogableGridOccupancy"

        @JvmStatic
        fun generateCellPrintInfo(logMsg: String?, sb: StringBuilder, useFormatStyle: Boolean = false) {
            val end = if (useFormatStyle) '\t' else ""
            sb.append(if (logMsg == null) " $end" else "$logMsg$end")
            sb.append('|')
        }
    }
}
