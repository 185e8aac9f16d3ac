/*
 * Immutable value holding two integers, used and limit, compared field by field.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

data class AskLimitUi(
    val used: Int,
    val limit: Int,
)
