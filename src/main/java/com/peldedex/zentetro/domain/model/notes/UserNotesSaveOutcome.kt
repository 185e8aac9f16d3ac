package com.peldedex.zentetro.domain.model.notes

/**
 * How a user-notes save resolved.
 *
 * - [Synced]: the save reached the server.
 * - [SavedOffline]: the save was kept locally only.
 */
enum class UserNotesSaveOutcome {
    Synced,
    /**
     * Kept locally only; the save did not reach the server.
     */
    SavedOffline,
    ;
}
