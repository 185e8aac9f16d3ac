/*
 * Renders a desktop-only audio input picker made of two side-by-side dropdowns, one for the
 * primary microphone and one for an optional second source shown as meeting audio.
 * AudioSourceSelectionRow splits the incoming sources and gives each dropdown its own list and
 * callback. AudioSourceDropdown keeps only its open/closed flag and reports each pick upward. The
 * caller holds both selected ids and must pass them back in for the shown names to change.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.audio_source_label
import zentetro.composeapp.generated.resources.audio_source_meeting_audio
import zentetro.composeapp.generated.resources.audio_source_none
import zentetro.composeapp.generated.resources.audio_source_your_mic
import org.jetbrains.compose.resources.stringResource

/**
 * Both dropdowns draw from the entries not flagged isSystemAudio; the secondary one further drops
 * the default entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AudioSourceSelectionRow(
    availableSources: List<AudioInputSource>,
    selectedPrimaryId: String?,
    selectedSecondaryId: String?,
    onSelectPrimary: (String) -> Unit,
    onSelectSecondary: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Emits nothing off desktop, so the row takes no space there and callers need no platform
    // check of their own.
    if (platform.os != AppPlatform.DESKTOP) return
    // With no sources at all nothing is drawn, rather than two empty dropdowns.
    if (availableSources.isEmpty()) return

    val microphones = availableSources.filter { !it.isSystemAudio }
    val systemAudioList = availableSources.filter { it.isSystemAudio }
    val systemAudioWithNull = listOf(null) + systemAudioList

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.padding(bottom = 6.dp),
            text = stringResource(Res.string.audio_source_label),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Both dropdowns get weight 1f, so they split the width evenly around the 12dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Primary mic dropdown; a null selection is ignored.
            AudioSourceDropdown(
                label = stringResource(Res.string.audio_source_your_mic),
                sources = microphones,
                selectedId = selectedPrimaryId,
                nullLabel = null,
                onSelect = { id ->
                    id?.let(onSelectPrimary)
                },
                modifier = Modifier.weight(1f),
            )

            // Secondary (meeting audio) dropdown over the non-default microphones.
            AudioSourceDropdown(
                label = stringResource(Res.string.audio_source_meeting_audio),
                sources = microphones.filter { !it.isDefault },
                selectedId = selectedSecondaryId,
                nullLabel = stringResource(Res.string.audio_source_none),
                onSelect = onSelectSecondary,
                modifier = Modifier.weight(1f),
            )

        }

        // Leaves 8dp below the dropdowns before whatever the caller places next.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Shows the current choice in a read-only field and lists the sources in a menu below it; when
 * nullLabel is given, the menu also offers an entry that reports null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AudioSourceDropdown(
    label: String,
    sources: List<AudioInputSource>,
    selectedId: String?,
    nullLabel: String?,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Open state is local to each dropdown and survives recomposition; the selection itself is not
    // stored here.
    var expanded by remember { mutableStateOf(false) }
    // The shown name falls through in order: the source whose id matches, then nullLabel, then the
    // default source, then the first source, then an empty string. For example, the secondary
    // dropdown with a null or unknown id shows the none label, while the primary one, having no
    // nullLabel, shows the default mic's name even though the caller's id is unchanged.
    val selectedName = sources.firstOrNull { it.id == selectedId }?.name
        ?: nullLabel
        ?: sources.firstOrNull { it.isDefault }?.name
        ?: sources.firstOrNull()?.name
        ?: ""

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier,
    ) {
        val colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors()

        // Edits are ignored and readOnly is set, so the field acts only as a display and as the
        // menu's anchor.
        OutlinedTextField(
            modifier = Modifier
                .menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
                .replayMask(),
            value = selectedName,
            onValueChange = {},
            readOnly = true,
            label = { Text(label, maxLines = 1) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            colors = colors,
            singleLine = true,
            textStyle = MaterialTheme.typography.bodySmall,
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            BlockOverlays("audio_source_menu")
            // The none entry comes first and appears only when a nullLabel was passed; picking it
            // reports null and closes the menu.
            if (nullLabel != null) {
                DropdownMenuItem(
                    text = { Text(nullLabel) },
                    onClick = { onSelect(null); expanded = false },
                )
            }
            // Each pick reports the source id and closes the menu; nothing changes on screen until
            // the caller passes the new id back.
            sources.forEach { source ->
                DropdownMenuItem(
                    text = { Text(source.name, maxLines = 2) },
                    onClick = { onSelect(source.id); expanded = false },
                )
            }
        }
    }
}
