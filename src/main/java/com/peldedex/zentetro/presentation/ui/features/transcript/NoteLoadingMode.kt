/*
 * Two ways of presenting a note's loading state: stepwise progress or a spinner.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

enum class NoteLoadingMode {
    ProgressSteps,
    Spinner,
}
