package com.peldedex.zentetro.presentation.ui.features.chat

/**
 * Where the chat's note comes from: the user's own note or a shared one.
 */
sealed interface ChatSource {
    data object OwnNote : ChatSource
    /**
     * shareId identifies the shared note being chatted about.
     */
    data class SharedNote(val shareId: String) : ChatSource
}
