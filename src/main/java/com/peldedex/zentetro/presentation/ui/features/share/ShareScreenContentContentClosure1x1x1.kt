package com.peldedex.zentetro.presentation.ui.features.share

import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

/** Closes the share screen by popping the navigator once. */
internal class ShareScreenContentContentClosure1x1x1(
    private val navigator: Navigator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Pops one screen only; calling this twice would also close the screen beneath.
        navigator.pop()
    }
}
