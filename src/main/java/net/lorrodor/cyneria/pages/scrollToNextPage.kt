/*
 * Animates the pager one page forward from its current page.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextPage(pagerState: PagerState) {
    val nextPage = pagerState.currentPage + 1
    pagerState.animateScrollToPage(nextPage)
}
