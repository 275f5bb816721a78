/*
 * Pairs a question with its answer, held as several strings.
 */
package net.lorrodor.cyneria.pages

data class FAQItem(
    val question: String,
    val answer: List<String>
)
