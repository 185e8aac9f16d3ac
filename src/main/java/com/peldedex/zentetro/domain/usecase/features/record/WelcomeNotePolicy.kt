package com.peldedex.zentetro.domain.usecase.features.record

/**
 * Decides whether to seed the first-run welcome note: only when the local cache is empty
 * AND the remote check succeeded and reported no recordings.
 * A failed remote check never adds a welcome note.
 */
fun shouldAddWelcomeNote(
    localHasRecordings: Boolean,
    remoteHasRecordings: Result<Boolean>
): Boolean =
    !localHasRecordings && remoteHasRecordings.getOrNull() == false
