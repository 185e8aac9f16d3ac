/*
 * Wraps a call to NewBadge in one shared composable lambda value.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable

object ComposableSingletonsNewBadgeKt {
    internal val lambdaMinus1794581769: @Composable () -> Unit = {
        NewBadge()
    }
}
