/*
 * Reports how a retranscribe request ended: it started, it hit a limit carrying that maximum, or
 * it failed.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

sealed interface RetranscribeOutcome {
    data object Started : RetranscribeOutcome
    data class LimitReached(val max: Int) : RetranscribeOutcome
    data object Failed : RetranscribeOutcome
}
