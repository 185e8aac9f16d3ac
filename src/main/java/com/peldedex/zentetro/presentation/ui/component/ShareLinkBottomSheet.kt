package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_link
import zentetro.composeapp.generated.resources.share_sheet_action_copy_link

/**
 * A note's public link: the switch turns sharing on or off ([onToggleShare]), the link is shown
 * while [isShared], and copying it calls [onCopyClick]. The switch is disabled while [isLoading].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareLinkBottomSheet(
    sheetState: SheetState,
    url: String,
    isShared: Boolean,
    isLoading: Boolean,
    onCopyClick: () -> Unit,
    onToggleShare: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The sheet only reports dismissal; the caller owns sheetState and decides when the sheet
    // actually hides.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight pushes the spinner and the switch to the end of the row.
                Text(
                    text = stringResource(Res.string.share_link),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                // The spinner sits left of the switch while a toggle is in flight, and the switch
                // is disabled at the same time.
                if (isLoading) CircularProgressIndicator(modifier = Modifier.padding(end = 12.dp).size(20.dp), strokeWidth = 2.dp)
                // The new checked value is ignored. The switch shows isShared, so it only moves
                // once the caller flips that state after onToggleShare.
                Switch(checked = isShared, onCheckedChange = { onToggleShare() }, enabled = !isLoading)
            }
            // The link and the copy button are shown only while sharing is on, whatever url holds.
            if (isShared) {
                Text(text = url, style = MaterialTheme.typography.bodyMedium)
                ZenteTroButton(onClick = onCopyClick, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(Res.string.share_sheet_action_copy_link))
                }
            }
        }
    }
}
