@file:JvmName("SOACyneriaNavTypeKt")

package net.cyneria.cyneria.destinations.navtype

import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.parcelable.DefaultParcelableNavTypeSerializer

import net.lorrodor.cyneria.dataclasses.SOACyneria

/**
 * This single instance is shared by every use, and the cast matches the Parcelable serializer type
 * the constructor takes.
 */
val sOACyneriaNavType = SOACyneriaNavType(
    stringSerializer = DefaultParcelableNavTypeSerializer(SOACyneria::class.java) as DestinationsNavTypeSerializer<android.os.Parcelable>
)
