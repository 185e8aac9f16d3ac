package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.organization.TeamStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/** Combines the share sheet's inputs, reconciling a team override that the
 * cache has caught up with back into local state. */
internal class ShareSheetViewModelInputsFlow(
    private val flowArray: Array<Flow<Any?>>,
    private val viewModel: ShareSheetViewModel,
    private val gen: Int,
    private val args: ShareSheetArgs,
) : Flow<ShareSheetStateMapper.Inputs> {

    override suspend fun collect(collector: FlowCollector<ShareSheetStateMapper.Inputs>) {
        // combine emits only after every flow in flowArray has emitted once, then again on each
        // change, so the indices below must follow the array's order.
        combine(*flowArray) { values ->
            val flags = values[0] as NoteFeatureFlags
            // Unchecked cast: a flow of another element type fails here only when an element is
            // read, not at the cast.
            val attendees = values[1] as List<RecordingAttendee>
            val dismissed = values[2] as Boolean
            val online = values[3] as Boolean
            val team = values[4] as TeamStatus
            val cacheTeamShared = values[5] as Boolean
            val l = values[6] as ShareSheetViewModel.Local

            // Reconcile the optimistic toggle override: once the cache
            // matches the overridden value, the override is cleared.
            if (l.teamOverride != null && l.teamOverride == cacheTeamShared) {
                // The override is checked again inside the update because local state may have
                // changed since this snapshot, and a newer toggle must not be cleared.
                viewModel.updateLocal(gen) {
                    if (it.teamOverride == cacheTeamShared) it.copy(teamOverride = null) else it
                }
            }
            // Expose the flag, the shared attendee list and the team status
            // back to the view model.
            viewModel.attendeesFlagOn = flags.shareSheetAttendeesEnabled
            // These fields are side effects run on each emission, so they always hold the most
            // recently combined values.
            viewModel.latestAttendees = attendees
            viewModel.latestTeam = team

            // Arguments are positional, so their order must match the Inputs constructor exactly.
            ShareSheetStateMapper.Inputs(
                args.title,
                args.isSharedView,
                args.sharedByName,
                attendees,
                flags.shareSheetAttendeesEnabled,
                l.expanded,
                l.calendarConnected,
                dismissed,
                l.linkExists,
                l.linkUrl,
                l.linkBusy,
                team,
                // The local override wins over the cached team-shared value.
                l.teamOverride ?: cacheTeamShared,
                l.teamBusy,
                l.emailBusy,
                online,
                args.remoteId != null,
                args.isGuest,
                args.summaryStatus,
                flags.sharePeopleEnabled,
                // Access editor inputs.
                flags.shareAccessV2Enabled,
                l.access,
                l.accessLoading,
                l.accessLoadFailed,
                l.savingAccess,
                l.peopleCount,
                l.hasPendingRequests,
                // Viewer-side shared-note inputs.
                args.sharedShareId,
                args.sharedLinkUrl,
                args.sharedAccessLevel,
                viewModel.notesText(args) != null,
                l.leaving,
            )
        }.collect(collector)
    }
}
