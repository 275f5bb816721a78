/*
 * Returns the content-type function's result for the item at a list index; invalid indices throw.
 */
package net.lorrodor.cyneria.pages

class ViolationPageTabletViewTypedItems(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
