/*
 * Animates the pager one page back from its current page.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPreviousPage(pagerState: PagerState) {
    val prevPage = pagerState.currentPage - 1
    pagerState.animateScrollToPage(prevPage)
}
