package com.peldedex.zentetro.presentation.ui.component.email

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.email.EmailChip
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.email_chip_remove_cd
import org.jetbrains.compose.resources.stringResource

/**
 * A chips email field that shows recipients as a flow of removable pills above a text input
 * used to add the next address.
 *
 * Behavior:
 *  - Committing the input is triggered by any one of: a separator char ([',' ';'] or whitespace)
 *    typed in the input, IME Done, or the Enter key.
 *  - Backspace on an empty input removes the last chip.
 *  - Removing a chip is a single tap on the chip's trailing X.
 *
 * @param chips currently committed chips (in authoring order).
 * @param input raw text typed but not yet committed as a chip.
 * @param onInputChange called with the raw new input value; if it contains a separator char,
 *   [onCommit] is called right after.
 * @param onCommit commit the current input as a new chip.
 * @param onRemove remove the chip identified by its [EmailChip.email].
 */
@Composable
fun EmailChipsField(
    chips: List<EmailChip>,
    input: String,
    onInputChange: (String) -> Unit,
    onCommit: () -> Unit,
    onRemove: (String) -> Unit,
    label: String,
    placeholder: String,
    enabled: Boolean,
    supportingText: String?,
    isError: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        if (chips.isNotEmpty()) {
            // The chip row is only laid out when there is at least one chip, so the bottom padding
            // adds no gap above an empty field.
            FlowRow(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .replayMask(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips render in list order, and backspace removes chips.last(), so the last chip
                // shown is the one removed first.
                chips.forEach { chip ->
                    Chip(
                        chip = chip,
                        enabled = enabled,
                        onRemove = { onRemove(chip.email) },
                    )
                }
            }
        }

        OutlinedTextField(
            value = input,
            onValueChange = { raw ->
                // Any separator character in the new value commits the draft as a chip.
                onInputChange(raw)
                if (raw.any { it.isSeparator() }) onCommit()
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .replayMask()
                    // Enter keys are intercepted on key-down so they commit the draft.
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) {
                            // Returning false lets key-up and other non-key-down events reach the
                            // text field unchanged.
                            false
                        } else {
                            when {
                                // Consuming Enter with true stops the single-line field from also
                                // handling the key, so one press commits once. Only key-down
                                // commits; the matching key-up falls through and returns false.
                                event.key == Key.Enter || event.key == Key.NumPadEnter -> {
                                    onCommit()
                                    true
                                }
                                // Reads the input and chips from this composition, not the pending
                                // field value, so it applies only when the committed input is
                                // already empty; a non-empty input passes the key on and deletes a
                                // character instead.
                                event.key == Key.Backspace && input.isEmpty() && chips.isNotEmpty() -> {
                                    // Backspace on an empty draft removes the trailing chip.
                                    onRemove(chips.last().email)
                                    true
                                }
                                else -> false
                            }
                        }
                    },
            enabled = enabled,
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            supportingText =
                supportingText?.let {
                    {
                        Text(
                            text = it,
                            color =
                                if (isError) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                        )
                    }
                },
            isError = isError,
            keyboardOptions =
                KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
            keyboardActions =
                KeyboardActions(
                    onDone = {
                        if (input.isBlank()) defaultKeyboardAction(ImeAction.Done) else onCommit()
                    },
                ),
            singleLine = true,
        )
    }
}

/**
 * Whitespace counts as a separator, so a space, tab or pasted newline commits the input just like
 * ',' or ';'.
 */
private fun Char.isSeparator(): Boolean = this == ',' || this == ';' || this.isWhitespace()

@Composable
private fun Chip(
    chip: EmailChip,
    enabled: Boolean,
    onRemove: () -> Unit,
) {
    // Any non-null error marks the chip invalid, and the same message is shown under the address.
    val isInvalid = chip.error != null
    val tint =
        if (isInvalid) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSurfaceVariant
    val container =
        if (isInvalid) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surfaceVariant
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = container,
        contentColor = tint,
    ) {
        Row(
            modifier =
                Modifier
                    .heightIn(min = 36.dp)
                    .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight with fill = false lets a long address or error shrink and wrap inside the
            // row instead of pushing the remove button out, while short content keeps its natural
            // width.
            Column(modifier = Modifier.weight(1f, fill = false).padding(vertical = 6.dp)) {
                Text(text = chip.email, style = MaterialTheme.typography.labelLarge)
                chip.error?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The 36dp square gives the remove action a larger touch target than its 16dp icon,
            // and clipping to a circle keeps the click ripple round.
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(50))
                        .clickable(
                            enabled = enabled,
                            role = Role.Button,
                            onClick = onRemove,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                PlatformIcon(
                    icon = AppIcons.closeOutlined,
                    contentDescription = stringResource(Res.string.email_chip_remove_cd, chip.email),
                    tint = tint,
                    size = 16.dp,
                )
            }
        }
    }
}
