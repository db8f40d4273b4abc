/*
 * Carries an ad request's id, expiry time, positions and entity array across a Parcel, and turns
 * them into a SystemUiAdList. writeToParcel and the Parcel constructor must keep one field order:
 * string, long, int array, then a count and that many parcelables, with -1 for a null array.
 * Conversion drops null entities and leaves positionList out.
 */
package com.oplus.systemui.parcel

import android.os.Parcel
import android.os.Parcelable

class AdListPoolPayload(
   var requestId: String?,
   var expiredTime: Long,
   var positionList: IntArray?,
   var entities: Array<SystemUiAdEntity?>?
) : Parcelable {

   /**
    * Reads in exactly the order writeToParcel writes, so any mismatch shifts every later field.
    */
   private constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readLong(),
      parcel.createIntArray(),
      CREATOR.readEntityArray(parcel)
   )

   override fun describeContents(): Int {
      return 0
   }

   fun toSystemUiAdList(): SystemUiAdList {
      val list = SystemUiAdList()
      list.setRequestId(requestId)
      list.setExpiredTime(expiredTime)
      val entities = this.entities
      // For example, [a, null, b] becomes [a, b], and a null array stays null.
      list.setEntityArray(
         if (entities != null)
            entities.filterNotNull().toTypedArray()
         else
            null
      )
      return list
   }

   override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(requestId)
      dest.writeLong(expiredTime)
      dest.writeIntArray(positionList)
      val entities = this.entities
      if (entities == null) {
         // -1 marks a missing entity array
         dest.writeInt(-1)
      } else {
         // The count lets readEntityArray size its array; an empty array writes 0 and reads back
         // as empty, not null.
         dest.writeInt(entities.size)
         for (entity in entities) {
            dest.writeParcelable(entity, flags)
         }
      }
   }

   companion object CREATOR : Parcelable.Creator<AdListPoolPayload> {
      private fun readEntityArray(parcel: Parcel): Array<SystemUiAdEntity?>? {
         val size = parcel.readInt()
         if (size < 0) {
            return null
         }
         val classLoader = SystemUiAdEntity::class.java.classLoader
         return Array(size) { parcel.readParcelable<SystemUiAdEntity>(classLoader) }
      }

      override fun createFromParcel(parcel: Parcel): AdListPoolPayload {
         return AdListPoolPayload(parcel)
      }

      override fun newArray(size: Int): Array<AdListPoolPayload?> {
         return arrayOfNulls(size)
      }
   }
}
