/*
 * Key function that ignores its item and always returns null.
 */
package net.lorrodor.cyneria.pages

object ViolationPageTabletViewNullKey : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
