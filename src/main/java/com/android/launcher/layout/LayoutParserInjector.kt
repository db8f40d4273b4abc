package com.android.launcher.layout

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point

/**
 * Hooks called around extra layout parsing; implementers may edit the ContentValues before they
 * are written.
 */
interface LayoutParserInjector {

    /**
     * invoked before extra layout parse
     */
    fun onPreLayoutParse()

    /**
     * invoked after extra layout parse
     */
    fun onPostLayoutParse()

    /**
     * invoked when trying to add a shortcut into database
     */
    fun onPreAddShortcut(values: ContentValues, db: SQLiteDatabase)

    /**
     * invoked when trying to add a folder into database
     */
    fun onPreAddFolder(values: ContentValues)

    /**
     * invoked when trying to add a element which has been added a position
     */
    fun onPostAddElement(
            values: ContentValues,
            original: Point,
            id: Int,
            disableAutoFill: Boolean,
            tagName: String
    )
}
