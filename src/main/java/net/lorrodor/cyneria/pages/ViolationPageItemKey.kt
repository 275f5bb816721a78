package net.lorrodor.cyneria.pages

import kotlin.jvm.functions.Function1

// Maps a list index to the key of the item at that index.
internal class ViolationPageItemKey(val key: Function1<Any?, Any>, val items: List<Any?>) : Function1<Int, Any> {
    /**
     * The index must be within the bounds of items, or items[it] throws.
     */
    override fun invoke(it: Int) = key(items[it])
}
