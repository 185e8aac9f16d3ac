/*
 * Logs a share-completed analytics event for each matching effect collected from the ViewModel's
 * effect stream, reading the format from the current screen state rather than from the effect.
 */
package com.peldedex.zentetro.presentation.ui.features.share

import androidx.compose.runtime.State
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Collects one-time effects from the ShareViewModel and logs each completed share with the
 * analytics helper.
 */
internal class ShareScreenContentClosure1x1(
    private val viewModel: ShareViewModel,
    private val analyticsHelper: UnifiedAnalyticsHelper,
    private val state: State<ShareContract.State>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collection suspends this call for as long as the stream keeps emitting or until the
        // coroutine is cancelled. ShareError effects are consumed without doing anything.
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is ShareContract.Effect.ShareCompleted -> analyticsHelper.logButtonClicked("share_completed_${state.value.selectedFormat.extension}")
                is ShareContract.Effect.ShareError -> Unit
            }
        }
    }
}
