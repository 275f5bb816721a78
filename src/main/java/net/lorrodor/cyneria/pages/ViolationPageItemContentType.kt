package net.lorrodor.cyneria.pages

import kotlin.jvm.functions.Function1

// Maps a list index to the content type of the item at that index.
internal class ViolationPageItemContentType(val contentType: Function1<Any?, Any?>, val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * A null content type from contentType is returned unchanged.
     */
    override fun invoke(it: Int) = contentType(items[it])
}
