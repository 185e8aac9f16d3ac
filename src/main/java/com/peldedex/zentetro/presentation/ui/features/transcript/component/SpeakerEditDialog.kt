/*
 * Shows an alert for renaming a speaker, prefilled with the current name. Typing changes only
 * local draft state. Cancel and outside dismissal both call onDismiss. Update passes the trimmed
 * draft to onConfirm.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AlertTextField
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.edit_speaker_name_message
import zentetro.composeapp.generated.resources.edit_speaker_name_title
import zentetro.composeapp.generated.resources.speaker_name_hint
import zentetro.composeapp.generated.resources.update_speaker
import zentetro.composeapp.generated.resources.cancel
import org.jetbrains.compose.resources.stringResource

/**
 * The dialog never hides itself: the caller decides when to stop composing it after either
 * callback. onConfirm never receives a blank name.
 */
@Composable
fun SpeakerEditDialog(
    currentSpeakerName: String,
    onDismiss: () -> Unit,
    onConfirm: (newSpeakerName: String) -> Unit
) {
    // Keying remember on currentSpeakerName resets the draft when the caller passes a different
    // name, discarding typed edits. With the same key, edits survive recomposition.
    var speakerName by remember(currentSpeakerName) { mutableStateOf(currentSpeakerName) }

    // Update is disabled while the draft is blank, and its handler rechecks this itself. For
    // example, "  Ana " confirms as "Ana", while "   " confirms nothing.
    AppAlert(
        title = stringResource(Res.string.edit_speaker_name_title),
        message = stringResource(Res.string.edit_speaker_name_message),
        textField = AlertTextField(
            value = speakerName,
            onValueChange = { speakerName = it },
            placeholder = stringResource(Res.string.speaker_name_hint),
            maxLength = 50
        ),
        actions = listOf(
            AlertAction(
                label = stringResource(Res.string.cancel),
                style = AlertActionStyle.Cancel,
                onClick = onDismiss
            ),
            AlertAction(
                label = stringResource(Res.string.update_speaker),
                isPrimary = true,
                enabled = speakerName.isNotBlank(),
                onClick = { if (speakerName.isNotBlank()) onConfirm(speakerName.trim()) }
            )
        ),
        onDismiss = onDismiss,
        testTag = "speaker_edit"
    )
}
