package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Immutable

/**
 * Single-line text field rendered inside the alert body.
 *
 * - [value] / [onValueChange]: bind a caller-owned state string.
 * - [placeholder]: hint shown when empty.
 * - [label]: short header for the field.
 * - [error]: inline validation message.
 * - [selectAllOnOpen]: whether the initial value is selected when the
 *   field is shown. Default true.
 * - [maxLength]: optional cap on characters.
 */
@Immutable
data class AlertTextField(
    val value: String,
    val onValueChange: (String) -> Unit,
    val placeholder: String = "",
    val label: String? = null,
    val error: String? = null,
    val selectAllOnOpen: Boolean = true,
    val maxLength: Int? = null,
)
