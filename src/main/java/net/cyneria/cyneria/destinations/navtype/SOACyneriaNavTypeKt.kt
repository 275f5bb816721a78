package net.cyneria.cyneria.destinations.navtype

import com.ramcosta.composedestinations.navargs.parcelable.DefaultParcelableNavTypeSerializer

import net.lorrodor.cyneria.dataclasses.SOACyneria

/**
 * This single instance is shared by every use; its serializer is the Parcelable serializer type the
 * constructor takes.
 */
val sOACyneriaNavType = SOACyneriaNavType(
    stringSerializer = DefaultParcelableNavTypeSerializer(SOACyneria::class.java)
)
