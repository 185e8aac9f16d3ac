package com.peldedex.zentetro.presentation.ui.features.home

import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] for share errors that clears the error from the receiver before
 * handling it.
 */
internal class ShareErrorCollector<T>(private val viewModel: HomeViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null value means no pending error, so nothing is logged, cleared or tracked.
        val rejectedFileName = value ?: return

        Napier.w("HomeViewModel: Shared file rejected as unsupported: $rejectedFileName")
        // Clearing before the rest runs keeps the same rejection from being handled twice if the
        // receiver re-emits it.
        viewModel.fileShareReceiver.clearShareError()
        viewModel.trackShareImportFailed("unsupported_format")

        // Switch to main thread
        withContext(Dispatchers.Main, HomeViewModelObserveShareErrorsClosure1x1x1(viewModel))
    }
}
