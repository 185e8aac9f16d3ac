/*
 * A suspend function object that, when invoked with any coroutine scope, dismisses the captured
 * tooltip state and ignores the scope.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.material3.TooltipState
import kotlinx.coroutines.CoroutineScope

internal class AdvancedRichToolTipAdvancedRichTooltipClosure1x2x1x1x1x1(
    private val tooltipState: TooltipState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        tooltipState.dismiss()
    }
}
