/*
 * Completes each given tip in array order through the view model's completeTipUseCase; a failure
 * is only logged as a warning, and the remaining ids still run.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import com.peldedex.zentetro.domain.model.tips.TipId

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

internal class CompleteTipsLambda(
    private val ids: Array<TipId>,
    private val viewModel: InsightViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ids.forEach { id ->
            viewModel.completeTipUseCase(id).onFailure { Napier.w("Complete tip ${id.key} failed", it) }
        }
    }
}
