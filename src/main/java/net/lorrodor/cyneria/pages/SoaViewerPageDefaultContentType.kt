/*
 * Gives a lazy list one shared content type, null, for every item.
 */
package net.lorrodor.cyneria.pages

// Default content type for lazy list items: none
object SoaViewerPageDefaultContentType : (Any?) -> Void? {
    /**
     * Void? can only hold null, so every item shares one content type.
     */
    override operator fun invoke(it: Any?): Void? {
        return null
    }
}
