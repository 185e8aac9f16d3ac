/*
 * A suspend block that runs when the global scroll-to-top flag is set: it scrolls the list to its
 * first item, resets the large-title offsets and then clears the flag.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import androidx.compose.foundation.lazy.LazyListState
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import kotlinx.coroutines.CoroutineScope

/** Scrolls the list to the top, expands the large title and clears the request. */
internal class HomeScreenHomeScreenClosure17x3x1x1x2x1(
    private val globalViewModel: GlobalViewModel,
    private val listState: LazyListState,
    private val scrollBehavior: LargeTitleScrollBehavior
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (globalViewModel.shouldScrollToTop.value) {
            listState.animateScrollToItem(0)
            scrollBehavior.state.heightOffset = 0f
            scrollBehavior.state.contentOffset = 0f
            // The flag is cleared only after the animated scroll returns, so it stays true while
            // the scroll runs.
            globalViewModel.shouldScrollToTop.value = false
        }
    }
}
