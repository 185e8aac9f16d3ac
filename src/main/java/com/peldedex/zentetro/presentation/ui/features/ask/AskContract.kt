/*
 * Groups three nested types for one feature's MVI flow: Event values implement UiEvent, State is a
 * single data class implementing UiState with a default for every field, and Effect values
 * implement UiEffect. Events and effects are data classes or data objects, so they compare by
 * value, and a new State is made by copying the old one with changed fields.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskTimeRange
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import org.jetbrains.compose.resources.StringResource

interface AskContract {

    /**
     * Because Event is sealed, a when over it can be checked for exhaustiveness, so adding a case
     * here flags every such when that lacks a branch for it.
     */
    sealed interface Event : UiEvent {
        data class TextChanged(val text: String) : Event

        data object Send : Event

        /**
         * The index is passed as given, with no range check, so whatever reads it must check the
         * bounds itself.
         */
        data class SuggestionTapped(val index: Int) : Event

        data class RangeSelected(val range: AskTimeRange) : Event
        data class FoldersSelected(val ids: Set<Long>) : Event
        data object OpenFolderPicker : Event
        data object CloseFolderPicker : Event

        data object OpenHistory : Event
        data object CloseHistory : Event
        data class HistoryQuery(val q: String) : Event

        data object ShowAllChats : Event

        data class SelectThread(val id: String) : Event
        data class DeleteThread(val id: String) : Event
        data object NewChat : Event

        /**
         * A citation is identified by its message id together with n, so the same n in two
         * messages refers to different citations.
         */
        data class CitationTapped(val messageId: String, val n: Int) : Event
        data class SourceTapped(val localRecordingId: Int) : Event

        data class Copy(val messageId: String) : Event
        data class Rate(val messageId: String, val good: Boolean) : Event

        data class Retry(val messageId: String) : Event

        /**
         * The text is nullable, so a null result arrives as its own value and must be handled
         * apart from an empty string.
         */
        data class VoiceResult(val text: String?) : Event

        data object DismissLimit : Event
        data object UpgradeFromLimit : Event
    }

    /**
     * Since every field has a default, State() is a complete start: no thread, no messages,
     * LAST_30_DAYS range, maxChars of FREE_MAX_CHARS, and history sync on.
     */
    data class State(
        // Scope
        val origin: AskOrigin = AskOrigin.Home,
        val useCase: String = "",
        val text: String = "",
        val range: AskTimeRange = AskTimeRange.LAST_30_DAYS,
        val folderIds: Set<Long> = emptySet(),
        val folders: List<FolderUi> = emptyList(),
        val folderNoteCount: Int? = null,
        // Messages
        val threadId: String? = null,
        val messages: List<AskMessageUi> = emptyList(),
        // Status
        val isSending: Boolean = false,
        val quota: AskQuota? = null,
        val isPro: Boolean = false,
        val maxChars: Int = FREE_MAX_CHARS,
        // Pickers
        val showFolderPicker: Boolean = false,
        val showHistory: Boolean = false,
        val historyQuery: String = "",
        val historyFolderFilter: Long? = null,
        val history: List<AskHistoryRowUi> = emptyList(),
        // Sheets / errors
        val limit: AskLimitUi? = null,
        val inlineError: AskErrorUi? = null,
        // Capabilities
        val voiceAvailable: Boolean = false,
        val showThumbs: Boolean = false,
        val historySyncEnabled: Boolean = true,
        val askDisabled: Boolean = false,
    ) : UiState

    /**
     * Effects carry actions such as opening a note or copying text as separate values, outside the
     * State that is rendered.
     */
    sealed interface Effect : UiEffect {
        data class OpenNote(val recordingId: Int) : Effect

        data class NoteMissing(val msg: StringResource) : Effect

        data object ShowCopied : Effect

        data class CopyToClipboard(val text: String) : Effect
        data object OpenPaywall : Effect
        data object StartVoice : Effect

        data class ShowMessage(val msg: StringResource) : Effect
    }
}
