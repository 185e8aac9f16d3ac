/*
 * Defines the data passed between the share sheet UI and the code that handles it, built on the
 * project's MVI interfaces UiState, UiEvent and UiEffect. State is one immutable snapshot of the
 * sheet. Its header, people, link and team sections are sealed types, several of them with a
 * Hidden variant, plus per-section busy flags. Events carry user input, starting with Open and its
 * ShareSheetArgs. Effects carry one-shot outputs such as clipboard copies, navigation, messages
 * and dismissal. The access card's row list is computed from State on each read rather than
 * stored.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import org.jetbrains.compose.resources.StringResource

/**
 * MVI contract for the share sheet.
 */
interface ShareSheetContract {
    /**
     * With the defaults, the header is Owner, the people, link and team sections are Hidden,
     * isOwner, isOnline and canUseLink are true, and accessLevel and peopleCount stay null. As a
     * data class, two states with the same field values are equal.
     */
    data class State(
        // ── header ──
        val title: String     = "",
        val header: Header    = Header.Owner,
        val people: PeopleRow = PeopleRow.Hidden,
        val summaryOnItsWay: Boolean = false,
        // ── shared actions card ──
        val actions: List<ShareAction> = emptyList(),
        val emailHintCount: Int = 0,
        // ── section switches ──
        val link: LinkRow = LinkRow.Hidden,
        val linkBusy: Boolean = false,
        val team: TeamRow = TeamRow.Hidden,
        val teamBusy: Boolean = false,
        val emailBusy: Boolean = false,

        val isOnline: Boolean = true,
        /** Access-v2 flag. */
        val accessV2: Boolean = false,
        // ── access-v2 fields ──
        val isOwner: Boolean = true,
        /** The caller's access level, or null when unknown. */
        val accessLevel: NoteAccessLevel? = null,
        val teamAvailable: Boolean = false,
        val canInviteTeammates: Boolean = false,
        val isLoadingAccess: Boolean = false,
        val accessLoadFailed: Boolean = false,
        val isSavingAccess: Boolean = false,
        val peopleCount: Int? = null,
        val hasPendingRequests: Boolean = false,
        val canUseLink: Boolean = true,
        // ── "Just you" flow ──
        val hasNotes: Boolean = false,
        val canLeave: Boolean = false,
        val isLeaving: Boolean = false,
        /** Action items of the access card, in display order (see [cardRows]). */
        val actionRows: List<AccessMenuItem> = emptyList(),
        val menuItems: List<AccessMenuItem> = emptyList(),
    ) : UiState {
        /** Link access first, People for owners, then one row per [actionRows] item. */
        val cardRows: List<AccessCardRow>
            get() = buildList {
                // LinkAccess is always first, whatever isOwner or canUseLink say. For example, an
                // owner with actionRows [EMAIL, LEAVE] gets [LinkAccess, People, Action(EMAIL),
                // Action(LEAVE)], and a non-owner gets the same list without People.
                add(AccessCardRow.LinkAccess)
                if (isOwner) add(AccessCardRow.People)
                // Items are copied in order with no deduplication, so a repeated item in
                // actionRows yields repeated Action rows.
                actionRows.forEach { add(AccessCardRow.Action(it)) }
            }
    }

    /**
     * Used for both actionRows and menuItems, so the same item set feeds the card and the menu.
     */
    enum class AccessMenuItem { SHARE_TEXT, COPY_NOTES, EMAIL, EXPORT, LEAVE }

    sealed interface AccessCardRow {
        /** "Link access" row. */
        data object LinkAccess : AccessCardRow
        /** "People" row. */
        data object People : AccessCardRow
        /** One [AccessMenuItem] row. */
        data class Action(val item: AccessMenuItem) : AccessCardRow
    }

    /**
     * A separate enum from AccessMenuItem. SHARE_TEXT, EXPORT and EMAIL appear in both, but the
     * values are of different types and cannot be used in place of each other.
     */
    enum class ShareAction { SHARE_WITH_PEOPLE, SHARE_TEXT, COPY_LINK, EXPORT, EMAIL }

    sealed interface Header {
        data object Owner : Header
        /**
         * name is nullable, so the UI must cope with a sharer whose name is missing.
         */
        data class SharedBy(val name: String?) : Header
    }

    data class AttendeeUi(
        val email: String,
        val displayName: String,
        val isSelf: Boolean,
        val colorKey: String,
    )

    sealed interface PeopleRow {
        data object Hidden : PeopleRow
        /**
         * Holds the visible subset, the full list and an overflow count side by side. Nothing in
         * the type ties these together, so whoever builds it must keep them consistent.
         */
        data class Attendees(
            val visible: List<AttendeeUi>,
            val overflow: Int,
            val expanded: Boolean,
            val all: List<AttendeeUi>,
        ) : PeopleRow
        data object ConnectCalendarCard : PeopleRow
    }

    sealed interface LinkRow {
        data object Hidden : LinkRow
        data object Off : LinkRow
        /**
         * The link can be on while url is still null.
         */
        data class On(val url: String?) : LinkRow
    }

    sealed interface TeamRow {
        data object Hidden : TeamRow

        /** The org team switch. */
        data class Switch(val on: Boolean, val canInvite: Boolean = false) : TeamRow

        /**
         * Both orgId and pendingEmail may be null. orgId is handed on as is in OpenInviteTeammate.
         */
        data class Invite(val orgId: String?, val pendingEmail: String?) : TeamRow
    }

    sealed interface Event : UiEvent {
        data class Open(val args: ShareSheetArgs) : Event
        data object OnDismiss : Event
        data object OnDone : Event

        // shared actions card
        data object OnShareWithPeople : Event
        data object OnShareText : Event
        data object OnCopyLink : Event
        data object OnExport : Event
        data object OnEmailAll : Event
        /**
         * Targets a single address, while OnEmailAll carries no recipient.
         */
        data class OnEmailOne(val email: String) : Event

        // section switches
        data object OnToggleAttendeesExpanded : Event
        data class OnLinkAccessChange(val on: Boolean) : Event
        data class OnTeamToggle(val on: Boolean) : Event
        data object OnInviteTeammate : Event
        data object OnConnectCalendar : Event
        data object OnDismissCalendarCard : Event

        // access-v2 sheet events
        data class OnAccessLevelChange(val level: NoteAccessLevel) : Event
        data object OnRetryAccess : Event
        /** "People" row tap. */
        data object OnOpenPeople : Event
        data object OnShareLink : Event

        // "Just you" flow
        data object OnCopyNotes : Event
        data object OnLeaveNote : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * Pairs the copied text with the message resource to show the user.
         */
        data class CopyToClipboard(val text: String, val message: StringResource) : Effect
        data class OpenExport(val content: ShareContent) : Effect
        /** Message with an optional argument. */
        data class ShowMessage(val message: StringResource, val arg: String? = null) : Effect
        data object OpenCalendar : Effect
        data object OpenRegister : Effect
        data object Dismiss : Effect

        // access-v2 sheet effects
        data class OpenSharePeople(val localRecordingId: Int, val recordingId: Long, val title: String) : Effect
        data class OpenInviteTeammate(val orgId: String?) : Effect
        /** The user left the note. */
        data class LeftNote(val message: StringResource) : Effect
    }
}
