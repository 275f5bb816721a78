package net.lorrodor.cyneria.pages

// Content type used for every item of the tablet list: none
object GatePassPageTabletViewDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets null, including null items, so all rows share one type.
     */
    override fun invoke(item: Any?): Any? = null
}
