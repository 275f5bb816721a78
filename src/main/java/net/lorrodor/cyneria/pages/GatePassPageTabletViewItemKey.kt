package net.lorrodor.cyneria.pages

// Maps a list index to the key of the item at that index
class GatePassPageTabletViewItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
