/*
 * Copies each quota emission into the view model state; invoke suspends for as long as the quota
 * flow keeps emitting.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import kotlinx.coroutines.CoroutineScope

class ChatScreenViewModelObserveAskQuotaClosure1x2(private val viewModel: ChatScreenViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.getAskQuotaUseCase.latest.collect { quota ->
            viewModel.setState { copy(askQuota = quota) }
        }
    }
}
