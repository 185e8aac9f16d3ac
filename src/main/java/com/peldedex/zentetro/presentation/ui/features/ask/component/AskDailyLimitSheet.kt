/*
 * Shows a bottom sheet telling the user the free daily ask limit has been reached. The sheet
 * offers an upgrade path and a dismissal. The caller owns every outcome through two callbacks:
 * onSeePlans for the primary button, and onDismiss for both the sheet's own dismiss request and
 * the secondary button. Apart from the sheet state created on entry, the composable keeps no state
 * of its own.
 */
package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_limit_free_body
import zentetro.composeapp.generated.resources.ask_limit_free_title
import zentetro.composeapp.generated.resources.ask_not_now
import zentetro.composeapp.generated.resources.ask_see_plans
import org.jetbrains.compose.resources.stringResource

@Composable
fun AskDailyLimitSheet(used: Int, limit: Int, onSeePlans: () -> Unit, onDismiss: () -> Unit) {
    // The state is created here and handed to AppSheet, so this composable owns the sheet's open
    // or hidden state.
    val sheetState = rememberFullSheetState()
    // The same onDismiss handles a dismiss request from the sheet and the "not now" button, so
    // both exits behave alike.
    AppSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Runs inside the sheet content, so it is active only while the sheet is composed, and is
        // tagged with the ask_upgrade reason key.
        BlockOverlays(reason = "ask_upgrade")
        // navigationBarsPadding keeps the buttons clear of the system navigation bar, and the
        // children are centered with 12dp between them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // RoundedCornerShape(50) means 50 percent corners, so the square badge becomes a
            // circle.
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primaryContainer
            ) {
                // The icon is decorative, so its content description is null. Padding of 14dp
                // around the 22dp icon gives a 50dp circular badge.
                Icon(
                    AppIcons.auto_awesome.material,
                    null,
                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                    modifier = Modifier.padding(14.dp).size(22.dp)
                )
            }
            // The limit fills the title's format placeholder. For example, a limit of 5 is
            // inserted as 5 into the localized title.
            Text(
                stringResource(Res.string.ask_limit_free_title, limit),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center
            )
            Text(
                stringResource(Res.string.ask_limit_free_body),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            // The button does not hide the sheet itself; onSeePlans decides what happens next.
            Button(
                onClick = onSeePlans,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(Res.string.ask_see_plans)) }
            TextButton(onDismiss) { Text(stringResource(Res.string.ask_not_now)) }
        }
    }
}
