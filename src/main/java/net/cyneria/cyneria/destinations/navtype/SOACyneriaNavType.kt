/*
 * Carries a nullable SOACyneria as a navigation argument: Bundle and SavedStateHandle store and
 * read it as a Parcelable, while routes hold it as text from the given serializer. Null travels as
 * a percent-encoded marker that parseValue, receiving it decoded, maps back to null.
 */
package net.cyneria.cyneria.destinations.navtype

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

import net.lorrodor.cyneria.dataclasses.SOACyneria

class SOACyneriaNavType(private val stringSerializer: DestinationsNavTypeSerializer<Parcelable>) :
    DestinationsNavType<SOACyneria?>() {
    override fun get(bundle: Bundle, key: String): SOACyneria? {
        return bundle.getParcelable(key)
    }

    override fun put(bundle: Bundle, key: String, value: SOACyneria?) {
        bundle.putParcelable(key, value)
    }

    override fun serializeValue(value: SOACyneria?): String {
        return if (value == null) {
            "%02null%03"
        } else {
            // Encoding keeps characters in the serialized text from breaking the route.
            encodeForRoute(stringSerializer.toRouteString(value))
        }
    }

    override fun parseValue(value: String): SOACyneria? {
        return if (value == "\u0002null\u0003") {
            null
        } else {
            // Any other string must deserialize to a SOACyneria, or the cast throws.
            stringSerializer.fromRouteString(value) as SOACyneria
        }
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): SOACyneria? {
        return savedStateHandle.get<SOACyneria>(key)
    }
}
