package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.usecase.features.tips.ResetTipsUseCase

/**
 * Resets the tips so they are shown again.
 */
class ShowTipsAgainHandler(private val resetTips: ResetTipsUseCase) {

    /** Resets the tips; `true` if the operation succeeded, `false` otherwise. */
    suspend fun handle(): Boolean = resetTips().isSuccess
}
