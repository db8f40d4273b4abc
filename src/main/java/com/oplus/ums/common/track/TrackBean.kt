/*
 * Parcelable event-tracking record carrying an id, tag, launch-source data and path. writeToParcel
 * and the Parcel constructor must keep the same four-string order.
 */
package com.oplus.ums.common.track

import android.os.Parcel
import android.os.Parcelable

/**
* 点击跳转的事件埋点/Event tracking
*/
data class TrackBean(
   // 事件id/event id
   val id: String,
   // 事件类型/Event type
   val tag: String,
   // String类型的启动来源明细/String type launch source details
   val data: String,
   // 跳转地址path/jump address
   val path: String
) : Parcelable {

   /**
    * Named CREATOR so that Android's Parcelable lookup finds it as the static creator field.
    */
   companion object CREATOR : Parcelable.Creator<TrackBean> {
      override fun createFromParcel(parcel: Parcel): TrackBean {
         return TrackBean(parcel)
      }

      override fun newArray(size: Int): Array<TrackBean?> {
         return arrayOfNulls(size)
      }
   }

   /**
    * Reads fields in write order. A null tag or data becomes an empty string, while a null id or
    * path throws NullPointerException.
    */
   constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readString()?:"",
      parcel.readString()?:"",
      parcel.readString()!!
   )

   /**
    * No file descriptors are written, so no special content flags are needed.
    */
   override fun describeContents(): Int {
      return 0
   }

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(id)
      parcel.writeString(tag)
      parcel.writeString(data)
      parcel.writeString(path)
   }

}
