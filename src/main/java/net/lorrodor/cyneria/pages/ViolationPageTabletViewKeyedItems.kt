/*
 * Returns the key function's result for the item at a given list index.
 */
package net.lorrodor.cyneria.pages

class ViolationPageTabletViewKeyedItems(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
