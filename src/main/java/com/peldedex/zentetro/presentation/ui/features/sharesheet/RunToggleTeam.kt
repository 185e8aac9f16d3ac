/*
 * Shares or unshares a local recording with the active team's organization, then settles the
 * sheet's state for request generation gen. The use case result becomes a boolean. On success,
 * analytics is logged only while gen still equals generation, the busy flag is cleared and
 * organization data is refreshed; a failed refresh is only logged. On failure, both the busy flag
 * and the optimistic override are cleared and an error message effect is emitted.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.analytics.logShareSheetTeamToggle
import com.peldedex.zentetro.domain.model.organization.TeamStatus
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_sheet_msg_team_error

/** Toggle de compartilhar/desmarcar com o team ativo. */
internal suspend fun ShareSheetViewModel.runToggleTeam(
    on: Boolean,
    localId: LocalRecordingId,
    team: TeamStatus,
    gen: Int,
) {
    val ok =
        try {
            // Any team status other than TeamStatus.Team makes this cast throw, and the generic
            // catch turns that into the failure branch.
            val orgId = (team as TeamStatus.Team).orgId
            if (on) {
                shareRecordingUseCase(localId, orgId).isSuccess
            } else {
                unshareRecordingUseCase(localId, orgId).isSuccess
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("ShareSheet team toggle failed", e)
            false
        }
    when {
        ok -> {
            if (gen == generation) analyticsHelper.logShareSheetTeamToggle(on = on)
            updateLocal(gen) { it.copy(teamBusy = false) }
            try {
                organizationRepository.refreshAll()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.w("ShareSheet refreshAll failed: ${e.message}")
            }
        }
        else -> {
            // Em falha também descarta o estado otimista do toggle.
            updateLocal(gen) { it.copy(teamBusy = false, teamOverride = null) }
            emit(
                gen,
                ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_team_error),
            )
        }
    }
}

/** A recording's id in the local database, as the team share use cases take it. */
internal typealias LocalRecordingId = Long
