package net.lorrodor.cyneria.pages

import kotlin.jvm.functions.Function1

// Default item key: every item gets a null key.
object ViolationPageItemNullKey : Function1<Any?, Void?> {
    /**
     * The return type is Void?, so null is the only value this can return.
     */
    override fun invoke(it: Any?) = null
}
