/*
 * Adapts a per-item key function to index lookups, so a lazy list keys its items by value instead
 * of by position.
 */
package net.lorrodor.cyneria.pages

// Maps a lazy list index to the key of the item at that index
class SoaViewerPageItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException outside items. Keys must be unique within the list.
     */
    override operator fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
