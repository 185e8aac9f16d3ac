package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView

internal class HomeViewModelGetRecordingListClosure3x2(
    private val viewModel: HomeViewModel,
) : suspend (List<RecordingWithLabels>, List<SharedRecordingView>) -> List<RecordingWithLabels> {
    /**
     * Merges the user's own recordings with shared views, dropping shared entries whose id starts
     * with the current user's prefix.
     */
    override suspend fun invoke(
        own: List<RecordingWithLabels>,
        shared: List<SharedRecordingView>,
    ): List<RecordingWithLabels> {
        // Discard shared entries whose recording id carries the current user's
        // own prefix; the remaining shared entries are appended to the own list.
        val myUserId = UserSession.userId
        // With no signed-in user id, nothing is filtered and every shared entry is kept.
        val filteredShared = if (myUserId != null) {
            // The trailing colon keeps the match to the whole user id, so an id that merely begins
            // with the same characters as another user's id is not dropped.
            shared.filter { !it.recordingId.startsWith("$myUserId:") }
        } else shared
        // The own recordings come first and keep their order, with the filtered shared entries
        // appended after them.
        return own + filteredShared.map { with(viewModel) { it.toRecordingWithLabels() } }
    }
}
