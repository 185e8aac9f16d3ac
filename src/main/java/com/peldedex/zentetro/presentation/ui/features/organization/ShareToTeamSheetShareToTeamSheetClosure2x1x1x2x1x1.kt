/*
 * A suspend block toggles whether a local recording is shared with an organization. It calls the
 * share or the unshare use case, chosen by the wanted state, then applies the outcome to Compose
 * state on the main dispatcher.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.runtime.MutableState
import com.peldedex.zentetro.domain.usecase.organization.ShareRecordingUseCase
import com.peldedex.zentetro.domain.usecase.organization.UnshareRecordingUseCase
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareToTeamSheetShareToTeamSheetClosure2x1x1x2x1x1(
    private val wantShared: Boolean,
    private val shareRecordingUseCase: ShareRecordingUseCase,
    private val localRecordingId: Long?,
    private val orgId: String,
    private val unshareRecordingUseCase: UnshareRecordingUseCase,
    private val isShared: MutableState<Boolean>,
    private val genericErrorMsg: String,
    private val errorMessage: MutableState<String?>,
    private val isToggling: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Callers must supply a non-null localRecordingId, because the non-null assertion throws
     * otherwise.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Sharing yields the created share; only success or failure matters here.
        val result = if (wantShared) shareRecordingUseCase(localRecordingId!!, orgId).map { }
        else unshareRecordingUseCase(localRecordingId!!, orgId)
        withContext(Dispatchers.Main) {
            // On success isShared takes the wanted value, so wantShared true makes it true. On
            // failure isShared keeps its old value, the error is logged, and its message or the
            // generic text is shown.
            result.fold(
                onSuccess = { isShared.value = wantShared },
                onFailure = { e ->
                    Napier.e("ShareToTeamSheet toggle failed", e)
                    errorMessage.value = e.message ?: genericErrorMsg
                },
            )
            // This runs after either branch, so the toggle is released whatever the result.
            isToggling.value = false
        }
    }
}
