/*
 * An immutable bundle of the values a rename sheet is opened with for one label.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

data class RenameSheetState(
    val label: String,
    val currentName: String,
    val isGuessed: Boolean,
    val attendees: List<String>,
    val profileName: String?,
    val occurrences: Int,
)
