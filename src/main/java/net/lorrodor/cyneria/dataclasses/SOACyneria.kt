/*
 * Holds one record of ids, paths, size, status and optional timestamps, and lets Android move it
 * between components as a Parcel. writeToParcel flattens the fields in a fixed order, and the
 * Creator behind the static CREATOR field reads them back in that same order to rebuild it.
 */
package net.lorrodor.cyneria.dataclasses

import android.os.Parcel
import android.os.Parcelable

/// Using Android Parcelable - Implements interface Parcelable.
data class SOACyneria (
    val id: Long,
    val original_name: String,
    val user_id: Long,
    val uuid: String,
    val path: String,
    val url: String,
    val size: Long,
    val status: Int,
    val description: String,
    val is_uploaded_successfully: Int,
    val created_at: String?,
    val updated_at: String?
) : Parcelable {

    /**
     * Returning 0 declares that no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the parcel layout. Any change here must be mirrored in createFromParcel,
     * or later reads get shifted values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(original_name)
        dest.writeLong(user_id)
        dest.writeString(uuid)
        dest.writeString(path)
        dest.writeString(url)
        dest.writeLong(size)
        dest.writeInt(status)
        dest.writeString(description)
        dest.writeInt(is_uploaded_successfully)
        dest.writeString(created_at)
        dest.writeString(updated_at)
    }

    class Creator : Parcelable.Creator<SOACyneria> {
        // Fields are read in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): SOACyneria {
            // The !! reads throw if a null string arrives. Only the two timestamps may be null.
            return SOACyneria(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SOACyneria?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SOACyneria> = Creator()
    }
}
