/*
 * A suspend block, run with a coroutine scope, that clears the global scroll-to-top flag after a
 * wait, but only if the flag was set when it started.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Clears the scroll-to-top request after a delay. */
internal class HomeScreenHomeScreenClosure17x3x1x1x1x1(
    private val globalViewModel: GlobalViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (globalViewModel.shouldScrollToTop.value) {
            // The flag is set to false after the ten-second wait without being read again.
            delay(10000)
            globalViewModel.shouldScrollToTop.value = false
        }
    }
}
