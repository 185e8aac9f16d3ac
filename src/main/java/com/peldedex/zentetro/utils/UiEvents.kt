/*
 * One-off UI events: show a snackbar message, navigate, or navigate back.
 */
package com.peldedex.zentetro.utils

sealed class UiEvents {
    data class ShowSnackbar(val message: String) : UiEvents()
    data object Navigation : UiEvents()
    data object NavigateBack : UiEvents()
}
