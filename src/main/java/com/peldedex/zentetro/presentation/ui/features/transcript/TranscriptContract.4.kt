package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.mvi.UiEvent

/**
 * Marker type that groups the screen's contract; it declares no members and only nests the Event
 * hierarchy.
 */
interface TranscriptContract {

    /**
     * Sealed, so a `when` over Event in the handler must cover every case listed here or add an
     * else branch.
     */
    sealed interface Event : UiEvent {
        data object RetryTranscriptFetch : Event
        data object ToggleNameEditing : Event
        data object DismissSpeakerEditDialog : Event
        data object OnShowMultiSpeakerEditDialog : Event
        data object DismissMultiSpeakerEditDialog : Event

        data object TogglePlayPause : Event

        /** Dismiss the orphan link success message. */
        data object DismissOrphanLinkSuccess : Event

        /** Dismiss the speaker-naming hint. */
        data object DismissSpeakerNamesTip : Event

        /** Save a single-speaker name from the rename sheet. */
        data class OnSaveSpeakerRename(
            val label: String,
            val name: String,
            val pickedAttendee: Boolean,
        ) : Event

        data object DismissRenameSpeakerSheet : Event

        /** Dismiss the rename-speaker upgrade hint. */
        data object DismissSpeakerRenameUpgrade : Event

        /** The upgrade hint's call-to-action was tapped. */
        data object OnSpeakerRenameUpgradeCta : Event

        /**
         * Page is the zero-based tab index reported by the pager.
         */
        data class OnTabSelected(val page: Int) : Event

        data object OpenMoreMenu : Event
        data object DismissMoreMenu : Event
        /**
         * Carries the tapped entry's NoteMenuItemId so one event serves every item in the more
         * menu.
         */
        data class OnMenuItemClick(val item: NoteMenuItemId) : Event
        data object OnOpenShare : Event
        data object OnChipPeopleClick : Event
        data object OnChipFolderClick : Event
    }
}
