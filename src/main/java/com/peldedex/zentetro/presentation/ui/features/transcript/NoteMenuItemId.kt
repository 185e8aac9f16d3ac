/*
 * Fourteen note menu action identifiers; ordinals follow declaration order, RENAME first and
 * DELETE last.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

enum class NoteMenuItemId {
    RENAME, EDIT_SPEAKERS, EDIT_USER_NOTES, MOVE_TO_FOLDER, TEXT_SIZE, EDIT_TRANSCRIPT, EDIT_NOTE, COPY_TEXT,
    RATE_GOOD, RATE_NOT_GOOD, SHARE_LINK, SHARE_TEAM, RETRANSCRIBE, DELETE,
}
