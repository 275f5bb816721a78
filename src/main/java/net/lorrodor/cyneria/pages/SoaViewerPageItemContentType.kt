/*
 * Adapts a per-item contentType function to the index-based form a lazy layout calls, looking each
 * index up in the captured list.
 */
package net.lorrodor.cyneria.pages

// Maps a lazy list index to the content type of the item at that index
class SoaViewerPageItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
