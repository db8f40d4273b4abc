/*
 * Room type converters that turn a ToastMessage into its Gson JSON string and back, so it can be
 * stored as text.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter.entity

import androidx.room.TypeConverter
import com.google.gson.Gson

class ToastMessageConverter {

    @TypeConverter
    fun toToastMessage(toastMessage: String): ToastMessage {
        return Gson().fromJson(toastMessage, ToastMessage::class.java)
    }

    @TypeConverter
    fun fromToastMessage(toastMessage: ToastMessage): String {
        return Gson().toJson(toastMessage)
    }
}
