/*
 * Completes each given tip in order through the view model's use case; a failure is only logged
 * and the loop continues.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.domain.model.tips.TipId

import io.github.aakira.napier.Napier

internal suspend fun completeTips(ids: Array<TipId>, model: ChatScreenViewModel) {
    ids.forEach { id ->
        model
            .completeTipUseCase(id)
            .onFailure { Napier.w("Complete tip ${id.key} failed", it) }
    }
}
