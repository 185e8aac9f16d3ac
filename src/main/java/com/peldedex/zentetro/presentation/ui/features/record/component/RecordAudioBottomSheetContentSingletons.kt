/*
 * Defines private composables for a recording sheet: two centred icons for discard and save, a
 * label for resuming an interrupted recording, and previews that render RecordingContent with
 * fixed sample values. The icons and label read their text from the shared string resources, so
 * the wording follows the current locale.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined.Xmark
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.discard
import zentetro.composeapp.generated.resources.recording_interrupted_resume
import zentetro.composeapp.generated.resources.save
import org.jetbrains.compose.resources.stringResource

@Composable
private fun DiscardIcon() {
    // fillMaxSize with centre alignment keeps the icon centred in whatever space its parent gives
    // it, rather than pinned to the top-left corner.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            CupertinoIcons.Outlined.Xmark,
            stringResource(Res.string.discard),
            Modifier.size(24.dp),
            MaterialTheme.colorScheme.onErrorContainer,
        )
    }
}

@Composable
private fun SaveIcon() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Mirrors DiscardIcon but uses the platform save icon at 32dp and the onPrimaryContainer
        // tint, so the two icons differ in size and colour.
        PlatformIcon(
            AppIcons.saveAlt,
            stringResource(Res.string.save),
            Modifier.size(32.dp),
            MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

@Composable
private fun RecordingContentPreview() {
    // Every argument is a literal and both lambdas do nothing, so the preview shows one fixed
    // state and no interaction changes it.
    RecordingContent("00:01:23", false, {}, {}, false, true, false, true, true, 0.5f)
}

@Composable
private fun RecordingSurfacePreview() {
    // The Surface gives the preview the theme background colour and 16dp padding at full width.
    Surface(modifier = Modifier.fillMaxWidth().padding(16.dp), color = MaterialTheme.colorScheme.background) { RecordingContentPreview() }
}

@Composable
private fun RowScope.RecordingResumeLabel() {
    Text(stringResource(Res.string.recording_interrupted_resume))
}
