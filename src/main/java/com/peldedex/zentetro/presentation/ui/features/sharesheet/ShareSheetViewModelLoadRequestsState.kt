package com.peldedex.zentetro.presentation.ui.features.sharesheet

import io.github.aakira.napier.Napier

/** Loads whether access requests are pending. Failure is only logged. */
internal suspend fun ShareSheetViewModel.loadRequestsState(args: ShareSheetArgs, gen: Int) {
    // On failure, hasPendingRequests keeps its previous value. An empty list clears it to false.
    accessRepository.listRequests(args.localRecordingId)
        .onSuccess { requests ->
            updateLocal(gen) { it.copy(hasPendingRequests = requests.isNotEmpty()) }
        }
        .onFailure { Napier.w("ShareSheet requests load failed: ${it.message}") }
}
