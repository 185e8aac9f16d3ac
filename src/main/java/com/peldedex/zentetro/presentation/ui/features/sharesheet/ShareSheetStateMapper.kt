package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import com.peldedex.zentetro.domain.model.organization.TeamStatus
import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel

/**
 * Pure mapper from raw signals to the sheet's [ShareSheetContract.State].
 */
object ShareSheetStateMapper {

    /** How many avatars we show before collapsing into a `+N` chip. */
    const val VISIBLE_FACES = 4

    /**
     * Raw signals the sheet state is computed from.
     */
    data class Inputs(
        /** The recording's resolved display title. */
        val title: String = "",
        /** True when viewing a note someone else shared. */
        val isSharedView: Boolean = false,
        /** Name of whoever shared (shared-view only). */
        val sharedByName: String? = null,
        /** `recording_attendee` rows. */
        val attendees: List<RecordingAttendee> = emptyList(),
        /** Master flag for the real-attendee data source. */
        val attendeesFlag: Boolean = true,
        /** Whether the attendee facepile is expanded. */
        val attendeesExpanded: Boolean = false,
        /** Calendar read grant: true / false / null (unknown). */
        val calendarConnected: Boolean? = null,
        /** User dismissed the connect-calendar card. */
        val calendarCardDismissed: Boolean = false,
        /** A note-link already exists for this recording. */
        val linkExists: Boolean = false,
        /** Shareable URL of the existing note-link, when one exists. */
        val linkUrl: String? = null,
        /** A note-link create/revoke is in flight. */
        val linkBusy: Boolean = false,
        /** The owner's team/org status (gates the team row). */
        val teamStatus: TeamStatus = TeamStatus.Unknown,
        /** This note is currently shared with the owner's team. */
        val isSharedWithTeam: Boolean = false,
        /** A team switch is in flight. */
        val teamBusy: Boolean = false,
        /** A send-by-email request is in flight. */
        val emailBusy: Boolean = false,
        /** Device network state. */
        val isOnline: Boolean = true,
        /** False while this note awaits its first sync. */
        val isSynced: Boolean = true,
        /** Signed-out (guest) user — hides the team row and calendar card. */
        val isGuest: Boolean = false,
        /** The recording's summary status. */
        val summaryStatus: SummaryStatus = SummaryStatus.READY,
        /** Master flag for the host "Share with people" action. */
        val sharePeopleFlag: Boolean = false,
        /** Master flag for the access sheet; false keeps the classic sheet. */
        val accessV2Flag: Boolean = false,
        /** The loaded share access state (owner side). */
        val access: NoteAccess? = null,
        /** The access state is being fetched. */
        val isLoadingAccess: Boolean = false,
        /** The access fetch failed. */
        val accessLoadFailed: Boolean = false,
        /** A save-access request is in flight. */
        val isSavingAccess: Boolean = false,
        /** Number of people with access. */
        val peopleCount: Int? = null,
        /** Unanswered access/join requests exist. */
        val hasPendingRequests: Boolean = false,
        /** Server viewer's share id (shared-view only) — leave target. */
        val sharedShareId: String? = null,
        /** Server viewer's link URL (shared-view only). */
        val sharedLinkUrl: String? = null,
        /** Server viewer's access level (shared-view only). */
        val sharedAccessLevel: NoteAccessLevel? = null,
        /** The recording has saved notes. */
        val hasNotes: Boolean = false,
        /** A leave-note request is in flight. */
        val isLeaving: Boolean = false,
    )

    /**
     * accessV2Flag alone picks the layout; each path fills only its own State fields.
     */
    fun map(i: Inputs): ShareSheetContract.State =
        if (i.accessV2Flag) mapAccessSheet(i) else mapClassicSheet(i)

    private fun mapAccessSheet(inputs: Inputs): ShareSheetContract.State {
        val links = listOf(
            ShareSheetContract.AccessMenuItem.SHARE_TEXT,
            ShareSheetContract.AccessMenuItem.EXPORT,
        )
        // listOfNotNull removes the null produced by a failed takeIf, so the list holds two or
        // three items.
        val dangers = listOfNotNull(
            ShareSheetContract.AccessMenuItem.COPY_NOTES,
            ShareSheetContract.AccessMenuItem.EMAIL,
            ShareSheetContract.AccessMenuItem.LEAVE
                .takeIf { inputs.isSharedView && inputs.sharedShareId != null },
        )
        return ShareSheetContract.State(
            title = inputs.title,
            header = if (inputs.isSharedView) {
                ShareSheetContract.Header.SharedBy(inputs.sharedByName)
            } else {
                ShareSheetContract.Header.Owner
            },
            linkBusy = inputs.linkBusy,
            emailBusy = inputs.emailBusy,
            isOnline = inputs.isOnline,
            accessV2 = true,
            isOwner = !inputs.isSharedView,
            accessLevel = if (inputs.isSharedView) inputs.sharedAccessLevel else inputs.access?.level,
            teamAvailable = inputs.access?.teamAvailable == true && !inputs.isSharedView,
            canInviteTeammates = inputs.access?.teamAvailable == true && when (val t = inputs.teamStatus) {
                is TeamStatus.SoloTeam -> t.isOwner
                is TeamStatus.Team -> t.isOwner
                else -> false
            } && !inputs.isSharedView,
            isLoadingAccess = inputs.isLoadingAccess && !inputs.isSharedView,
            accessLoadFailed = inputs.accessLoadFailed && inputs.access == null && !inputs.isSharedView,
            isSavingAccess = inputs.isSavingAccess && !inputs.isSharedView,
            peopleCount = inputs.peopleCount.takeIf { !inputs.isSharedView },
            hasPendingRequests = inputs.hasPendingRequests && !inputs.isSharedView,
            canUseLink = !inputs.isSharedView || inputs.sharedLinkUrl != null,
            hasNotes = inputs.hasNotes,
            canLeave = inputs.isSharedView && inputs.sharedShareId != null,
            isLeaving = inputs.isLeaving,
            actionRows = links,
            menuItems = dangers,
        )
    }

    private fun mapClassicSheet(inputs: Inputs): ShareSheetContract.State {
        // A shared viewer sees no people row.
        val attendees = if (inputs.attendeesFlag && !inputs.isSharedView) {
            // The attendee flag and shared view both gate the list, so turning the flag off also
            // hides the people row and zeroes the invite count.
            inputs.attendees.map { toAttendeeUi(it) }
        } else {
            emptyList()
        }

        val actions = run {
            if (inputs.isSharedView) {
                // Shared viewers get only the non-owner actions; copy link and email stay
                // owner-only.
                listOf(
                    ShareSheetContract.ShareAction.SHARE_TEXT,
                    ShareSheetContract.ShareAction.EXPORT,
                )
            } else {
                // SHARE_WITH_PEOPLE leads the list when its flag is on and is omitted otherwise;
                // listOfNotNull drops the null.
                listOfNotNull(
                    ShareSheetContract.ShareAction.SHARE_WITH_PEOPLE
                        .takeIf { inputs.sharePeopleFlag },
                    ShareSheetContract.ShareAction.SHARE_TEXT,
                    ShareSheetContract.ShareAction.COPY_LINK,
                    ShareSheetContract.ShareAction.EXPORT,
                    ShareSheetContract.ShareAction.EMAIL,
                )
            }
        }

        return ShareSheetContract.State(
            title = inputs.title,
            header = if (inputs.isSharedView) {
                ShareSheetContract.Header.SharedBy(inputs.sharedByName)
            } else {
                ShareSheetContract.Header.Owner
            },
            people = peopleRow(inputs, attendees),
            summaryOnItsWay = inputs.summaryStatus == SummaryStatus.PENDING,
            actions = actions,
            emailHintCount = when {
                // Shared viewers invite nobody; owners count every mapped attendee except
                // themselves. The count is 0 when the attendee flag is off, because the list is
                // then empty.
                inputs.isSharedView -> 0
                else -> attendees.count { !it.isSelf }
            },
            link = linkRow(inputs),
            linkBusy = inputs.linkBusy,
            team = teamRow(inputs),
            teamBusy = inputs.teamBusy,
            emailBusy = inputs.emailBusy,
            isOnline = inputs.isOnline,
        )
    }

    private fun peopleRow(
        inputs: Inputs,
        attendees: List<ShareSheetContract.AttendeeUi>,
    ): ShareSheetContract.PeopleRow = when {
        inputs.isSharedView -> ShareSheetContract.PeopleRow.Hidden
        // Real attendees take priority over the calendar card, so the card never shows while any
        // attendee row exists.
        attendees.isNotEmpty() -> {
            // Self first.
            val ordered = attendees.sortedByDescending { it.isSelf }
            ShareSheetContract.PeopleRow.Attendees(
                visible = ordered.take(VISIBLE_FACES),
                overflow = (ordered.size - VISIBLE_FACES).coerceAtLeast(0),
                expanded = inputs.attendeesExpanded,
                all = ordered,
            )
        }
        // Only an explicit false shows the card; null (grant unknown) falls through to Hidden, as
        // does a dismissed card.
        inputs.calendarConnected == false && !inputs.calendarCardDismissed -> {
            if (inputs.isGuest) {
                ShareSheetContract.PeopleRow.Hidden
            } else {
                ShareSheetContract.PeopleRow.ConnectCalendarCard
            }
        }
        else -> ShareSheetContract.PeopleRow.Hidden
    }

    private fun linkRow(inputs: Inputs): ShareSheetContract.LinkRow = when {
        inputs.isSharedView -> ShareSheetContract.LinkRow.Hidden
        // linkUrl may still be null here; the On row carries whatever was given.
        inputs.linkExists -> ShareSheetContract.LinkRow.On(inputs.linkUrl)
        else -> ShareSheetContract.LinkRow.Off
    }

    private fun teamRow(inputs: Inputs): ShareSheetContract.TeamRow {
        // Guests and shared viewers never see the team row, whatever the team status.
        if (inputs.isSharedView || inputs.isGuest) return ShareSheetContract.TeamRow.Hidden
        return when (val status = inputs.teamStatus) {
            TeamStatus.Unknown -> ShareSheetContract.TeamRow.Hidden
            // Without a team, the invite row has no org and no pending email yet.
            TeamStatus.NoTeam -> ShareSheetContract.TeamRow.Invite(
                orgId = null,
                pendingEmail = null,
            )
            is TeamStatus.SoloTeam -> if (status.isOwner) {
                ShareSheetContract.TeamRow.Invite(
                    orgId = status.orgId,
                    pendingEmail = status.pendingInviteEmail,
                )
            } else {
                ShareSheetContract.TeamRow.Hidden
            }
            is TeamStatus.Team -> if (status.isOwner) {
                ShareSheetContract.TeamRow.Switch(
                    on = inputs.isSharedWithTeam,
                    canInvite = true,
                )
            } else {
                ShareSheetContract.TeamRow.Hidden
            }
        }
    }

    private fun toAttendeeUi(attendee: RecordingAttendee): ShareSheetContract.AttendeeUi {
        // Blank or whitespace-only names count as missing, so the email stands in below.
        val name = attendee.name?.trim()?.takeIf { it.isNotEmpty() }
        return ShareSheetContract.AttendeeUi(
            email = attendee.email,
            displayName = name ?: attendee.email.substringBefore('@'),
            isSelf = attendee.isSelf,
            colorKey = name ?: attendee.email,
        )
    }
}
