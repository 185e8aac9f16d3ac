/*
 * Writes each emitted Boolean into the state's in-app review action flag, so the last emitted
 * value wins.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import kotlinx.coroutines.flow.FlowCollector

internal class ShowInAppReviewCollector(private val model: ChatScreenViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.setState {
            it.copy(
                actionShowInAppReview = value,
            )
        }
    }
}
