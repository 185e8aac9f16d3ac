/*
 * Lays out a debug panel for tips: a title, a wrapping group of five buttons, an override switch
 * and a text readout of debug state. Each control only forwards its event to a caller-supplied
 * lambda, and the panel keeps no state or side effects of its own.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Interactive Tips debug controls.
 *
 * Caller owns the state; this panel is purely presentational.
 */
@Composable
fun TipsDebugPanel(
    debugState: String,
    tipsEnabled: Boolean,
    onResetTips: () -> Unit,
    onForceNewSession: () -> Unit,
    onMarkAllDone: () -> Unit,
    onSeedExistingUser: () -> Unit,
    onTipsEnabledChange: (Boolean) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so any padding it adds sits outside this
    // panel's own 16dp padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "Tips debug",
            style = MaterialTheme.typography.titleSmall
        )
        // FlowRow moves buttons onto further lines when the width runs out, with 8dp between
        // buttons and 4dp between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Clicks call the lambdas directly, with no confirmation step.
            OutlinedButton(onClick = onResetTips) { Text("Reset tips") }
            OutlinedButton(onClick = onForceNewSession) { Text("New session") }
            OutlinedButton(onClick = onMarkAllDone) { Text("Mark all done") }
            OutlinedButton(onClick = onSeedExistingUser) { Text("Seed existing user") }
            OutlinedButton(onClick = onRefresh) { Text("Refresh state") }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Tips enabled (override)",
                style = MaterialTheme.typography.bodyMedium
            )
            // The switch shows only the tipsEnabled argument, so a toggle changes nothing on
            // screen until the caller passes the new value back.
            Switch(
                checked = tipsEnabled,
                onCheckedChange = onTipsEnabledChange
            )
        }
        // An empty debugState shows a hint pointing to the Refresh button instead of a blank line,
        // and any other text is shown unchanged.
        Text(
            text = debugState.ifEmpty { "(tap Refresh state)" },
            style = MaterialTheme.typography.bodySmall
        )
    }
}
