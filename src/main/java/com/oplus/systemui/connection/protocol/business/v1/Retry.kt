/*
 * Carries a four-integer retry policy across processes as a Parcelable. The parcel holds values
 * without names, so writeToParcel and CREATOR must keep the same order.
 */
package com.oplus.systemui.connection.protocol.business.v1

import android.os.Parcel
import android.os.Parcelable

/**
 * 重试策略（V1）
 *
 * @property maxCount 最大重试次数
 * @property maxDays 最大重试天数
 * @property errorInfoLevel 错误详细程度
 * @property maxPendingRecords 端侧暂存记录上限
 */
data class Retry(
	val maxCount: Int,
	val maxDays: Int,
	val errorInfoLevel: Int,
	val maxPendingRecords: Int
) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(maxCount)
		parcel.writeInt(maxDays)
		parcel.writeInt(errorInfoLevel)
		parcel.writeInt(maxPendingRecords)
	}

	companion object CREATOR : Parcelable.Creator<Retry> {
		/**
		 * Reads maxCount, maxDays, errorInfoLevel and maxPendingRecords in the order they were
		 * written, so any new field has to be appended in both places.
		 */
		override fun createFromParcel(parcel: Parcel): Retry = Retry(
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt()
		)
		override fun newArray(size: Int): Array<Retry?> = arrayOfNulls(size)
	}
}
