/*
 * Returns true only when the note is flagged and has a summary.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

internal class RatingDialogCondition {
    operator fun invoke(
        flagged: Boolean,
        hasSummary: Boolean,
    ): Boolean = flagged && hasSummary
}
