package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Immutable

/**
 * A single action in an alert.
 *
 * @param label    user-visible label.
 * @param style    presentation style; see [AlertActionStyle].
 * @param isPrimary whether the action is marked as the preferred one.
 * @param enabled  whether the action can be triggered.
 * @param onClick  invoked when the action is chosen.
 */
@Immutable
data class AlertAction(
    val label: String,
    val style: AlertActionStyle = AlertActionStyle.Default,
    val isPrimary: Boolean = false,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
