/*
 * Collects the view model's effect stream and turns each share-dialog effect into Compose state by
 * storing its text and then marking the dialog visible; error effects are ignored here.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * İstatistik ekranındaki paylaşım dialog effect'lerini UI state'lerine işler.
 */
internal class UserStatsScreenContentClosure1x1(
    private val viewModel: UserStatsViewModel,
    private val shareText: MutableState<String>,
    private val showShareDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest drops an unfinished handler when a newer effect arrives, but these
        // handlers never suspend.
        viewModel.uiEffect.collectLatest { effect ->
            when (effect) {
                is UserStatsContract.Effect.ShowError -> Unit
                is UserStatsContract.Effect.ShowShareDialog -> {
                    shareText.value = effect.shareText
                    showShareDialog.value = true
                }
            }
        }
    }
}
