/*
 * When run in a coroutine, asks the shared-with-me entry use case to refresh, without changing any
 * view model state itself.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.usecase.share.ObserveSharedWithMeEntryUseCase

import kotlinx.coroutines.CoroutineScope

internal class FoldersViewModelHandleEventClosure2x1(
    private val entry: ObserveSharedWithMeEntryUseCase,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        entry.refresh()
    }
}
