package com.peldedex.zentetro.domain.usecase.calendarnudge

import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi

class MarkNudgeActedUseCase(
    private val api: CalendarNudgeApi,
) {
    /**
     * Prefixed ids return without calling the api, so only stored nudge ids are marked.
     */
    suspend operator fun invoke(nudgeId: String) {
        // Calendar-event ids have no stored nudge to mark.
        if (nudgeId.startsWith("calevt:")) return
        api.markActed(nudgeId)
    }
}
