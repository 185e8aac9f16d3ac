/*
 * Shows an upgrade prompt in a modal bottom sheet for speaker renaming, with an optional preview
 * of a guessed name. SpeakerRenameUpgradeSheet passes localized strings and callbacks into
 * UpgradePromptContent. The primary button goes to onUpgrade. The sheet's dismiss request and the
 * secondary button both go to onDismiss. When guessedName is null, no preview lambda is passed, so
 * RenamePreview is composed only when a name exists.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.UpgradePromptContent
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.speaker_rename_upgrade_badge
import zentetro.composeapp.generated.resources.speaker_rename_upgrade_body
import zentetro.composeapp.generated.resources.speaker_rename_upgrade_cta
import zentetro.composeapp.generated.resources.speaker_rename_upgrade_dismiss
import zentetro.composeapp.generated.resources.speaker_rename_upgrade_title

import org.jetbrains.compose.resources.stringResource

/**
 * Upgrade prompt sheet for speaker renaming. [guessedName], when present,
 * is shown as a rename preview inside the prompt.
 */
@Composable
fun SpeakerRenameUpgradeSheet(
    guessedName: String?,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Called first with a fixed reason string each time this sheet is composed, before the sheet
    // itself.
    BlockOverlays(reason = "speaker_rename_upgrade")
    // Setting skipPartiallyExpanded to true makes the sheet open fully expanded, with no
    // half-height resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The dismiss request shares onDismiss with the secondary button, so callers handle a single
    // dismiss path.
    AppSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // Padding applies in order: 24 dp on the sides, 16 dp at the bottom, then the navigation
        // bar inset on top of that, so the buttons stay clear of the system bar. The preview
        // lambda captures the name and is null when guessedName is null.
        UpgradePromptContent(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 16.dp)
                .navigationBarsPadding(),
            badge = stringResource(Res.string.speaker_rename_upgrade_badge),
            title = stringResource(Res.string.speaker_rename_upgrade_title),
            body = stringResource(Res.string.speaker_rename_upgrade_body),
            preview = guessedName?.let { name -> { RenamePreview(name) } },
            primaryLabel = stringResource(Res.string.speaker_rename_upgrade_cta),
            onPrimary = onUpgrade,
            secondaryLabel = stringResource(Res.string.speaker_rename_upgrade_dismiss),
            onSecondary = onDismiss,
        )
    }
}

/**
 * Preview row showing the guessed name followed by an arrow and an edit icon.
 */
@Composable
private fun RenamePreview(name: String) {
    val shape = RoundedCornerShape(12.dp)
    // Elevation 1 dp gives a slightly tinted surface, so the row stands apart from the sheet's
    // plain surface container.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // weight(1f, fill = false) lets a long name shrink to leave room for the two 16 dp
            // icons. A short name takes only its own width, so the icons sit right after it
            // instead of at the far edge.
            Text(
                text = name,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f, fill = false).replayMask(),
            )
            // A null contentDescription marks the icons as decorative. The name text alone carries
            // the meaning.
            PlatformIcon(
                icon = AppIcons.arrowForwardFilled,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // This icon is tinted with the primary color, while the arrow uses onSurfaceVariant,
            // so the edit action stands out.
            PlatformIcon(
                icon = AppIcons.editFilled,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
