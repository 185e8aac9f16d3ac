package com.peldedex.zentetro.presentation.ui.features.sharesheet

import io.github.aakira.napier.Napier

/** Loads the number of people the note is shared with. Failure is only
 * logged. */
internal suspend fun ShareSheetViewModel.loadPeopleState(args: ShareSheetArgs, gen: Int) {
    // On failure, peopleCount keeps its previous value, and no error flag is set.
    peopleRepository.list(args.localRecordingId)
        .onSuccess { shares -> updateLocal(gen) { it.copy(peopleCount = shares.size) } }
        .onFailure { Napier.w("ShareSheet people load failed: ${it.message}") }
}
