package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays

/**
 * App-wide alert. Rendering depends on the platform:
 *
 *  - iOS:      the native alert via [NativeAlert]; a text field's error is
 *              appended to the message.
 *  - macOS:    the same [NativeAlert] when there is no text field and no
 *              extra content.
 *  - otherwise: the Material dialog [MaterialAlert].
 *
 * The action list is the full menu: a destructive action uses
 * [AlertActionStyle.Destructive], a plain close [AlertActionStyle.Cancel],
 * and a text-input submit is marked [AlertAction.isPrimary].
 *
 * [blockReason] is passed to [BlockOverlays] while the alert is shown.
 *
 * [testTag] tags the Material dialog for UI tests.
 *
 * [maskTitle] / [maskMessage] apply [replayMask] to the title / message of
 * the Material dialog.
 */
@Composable
fun AppAlert(
    title: String,
    actions: List<AlertAction>,
    onDismiss: () -> Unit,
    message: String? = null,
    textField: AlertTextField? = null,
    blockReason: String? = "alert",
    materialIcon: ImageVector? = null,
    materialExtraContent: (@Composable () -> Unit)? = null,
    maskTitle: Boolean = false,
    maskMessage: Boolean = false,
    testTag: String? = null,
) {
    // An empty action list fails here, before any overlay is blocked, because a dialog with no
    // action gives the native path no way to close.
    require(actions.isNotEmpty()) { "AppAlert needs at least one action" }
    if (blockReason != null) BlockOverlays(reason = blockReason)
    when {
        // iOS: always the native alert; the field's error is joined into the
        // message text.
        isIosUi() -> {
            // With no message and no error the joined text is "", and takeIf turns it into null so
            // the native alert gets no empty message. With both present they are joined on a
            // newline, for example "Name" plus "Required" gives "Name\nRequired".
            val joinedMessage = listOfNotNull(message, textField?.error)
                .joinToString("\n")
                .takeIf(String::isNotEmpty)
            NativeAlert(
                title,
                joinedMessage,
                actions,
                textField,
                MaterialTheme.colorScheme.surface.luminance() < 0.5f
            )
        }

        // macOS with nothing custom to draw — native alert.
        isMacUi && textField == null && materialExtraContent == null ->
            NativeAlert(
                title,
                message,
                actions,
                textField = null,
                isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
            )

        // Everything else: the Material dialog.
        else -> MaterialAlert(
            title,
            message,
            actions,
            textField,
            onDismiss,
            materialIcon,
            materialExtraContent,
            maskTitle,
            maskMessage,
            testTag
        )
    }
}

/**
 * The Material alert dialog:
 * - More than 2 actions stack vertically in array order.
 * - 2 or fewer actions sit in an end-aligned row, with
 *   `AlertActionStyle.Cancel` actions placed first.
 * - A textField is placed below the message and extra content.
 * - A text field's error is shown as the field's supporting text.
 */
@Composable
private fun MaterialAlert(
    title: String,
    message: String?,
    actions: List<AlertAction>,
    textField: AlertTextField?,
    onDismiss: () -> Unit,
    icon: ImageVector?,
    extra: (@Composable () -> Unit)?,
    maskTitle: Boolean,
    maskMessage: Boolean,
    testTag: String?,
) {
    val displayedActions = actions.materialOrder()
    val stackActions = actions.stacked()
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = if (testTag != null) Modifier.testTag(testTag) else Modifier,
        // actions row, or a vertical stack for more than two actions.
        confirmButton = {
            if (stackActions) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    displayedActions.forEach { action ->
                        MaterialAlertButton(
                            action = action,
                            // Stacked buttons get a larger minimum height.
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 44.dp)
                        )
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    displayedActions.forEach { action ->
                        MaterialAlertButton(action, modifier = Modifier)
                    }
                }
            }
        },
        // Optional icon above the title.
        icon = icon?.let { vector -> { Icon(imageVector = vector, contentDescription = null) } },
        title = {
            Text(
                text = title,
                modifier = if (maskTitle) Modifier.replayMask() else Modifier
            )
        },
        // body: the optional message, the optional caller composable, then
        // the textField.
        text = if (message != null || textField != null || extra != null) {
            {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    message?.let {
                        Text(
                            text = it,
                            modifier = if (maskMessage) Modifier.replayMask() else Modifier
                        )
                    }
                    extra?.let {
                        Spacer(Modifier.height(12.dp))
                        it()
                    }
                    textField?.let {
                        // The spacer appears only after a message. Extra content already adds its
                        // own spacer above itself, not below, so a field after extra content alone
                        // sits directly under it.
                        if (message != null) Spacer(Modifier.height(12.dp))
                        MaterialAlertTextField(it, actions)
                    }
                }
            }
        } else {
            // A null text slot leaves the dialog body out entirely, rather than showing an empty
            // column.
            null
        }
    )
}

/** The alert's text field. Requests focus when shown; the error shows as the
 *  OutlinedTextField's isError/supportingText; Done triggers the first
 *  enabled preferred action. */
@Composable
private fun MaterialAlertTextField(
    textField: AlertTextField,
    actions: List<AlertAction>,
) {
    val focusRequester = remember { FocusRequester() }
    // The initial value is built once per composition. selectAllOnOpen selects 0..end, for example
    // 0..5 for "hello", while otherwise the cursor sits at end, 5..5.
    var value by remember {
        val end = textField.value.length
        mutableStateOf(
            TextFieldValue(
                text = textField.value,
                selection = TextRange(
                    start = if (textField.selectAllOnOpen) 0 else end,
                    end = end
                )
            )
        )
    }
    // Syncs the field when the caller's value changes outside typing, for example after trimming
    // or a reset. Only the text is replaced, so the current selection is kept and is not reset to
    // the end.
    if (value.text != textField.value) {
        value = value.copy(text = textField.value)
    }
    // Done runs the first action that is both preferred and enabled. If none qualifies, Done does
    // nothing, so a disabled submit cannot be triggered from the keyboard.
    val testableField = actions.firstOrNull { it.isPrimary && it.enabled }
    OutlinedTextField(
        value = value,
        onValueChange = { newValue ->
            val max = textField.maxLength
            val allowedLength = max == null || newValue.text.length <= max
            if (allowedLength) {
                // A change past maxLength is dropped whole, including its selection, so the field
                // keeps its previous value. For example, with maxLength 5, pasting into "abcd" to
                // make "abcdef" leaves "abcd".
                value = newValue
                // Reports only real text changes; a selection or cursor move produces a new value
                // with the same text and does not call onValueChange. This keeps the caller from
                // receiving duplicate values.
                if (newValue.text != textField.value) {
                    textField.onValueChange(newValue.text)
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .replayMask(),
        label = textField.label?.let { { Text(it) } },
        placeholder = textField.placeholder.takeIf(String::isNotBlank)?.let { { Text(it) } },
        isError = textField.error != null,
        supportingText = textField.error?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = { testableField?.onClick?.invoke() }
        ),
        singleLine = true
    )
    LaunchedEffect(Unit) {
        // runCatching absorbs a requestFocus failure, such as when the requester is not yet
        // attached, so the dialog still shows without focus. LaunchedEffect(Unit) runs this only
        // once per entry into composition.
        runCatching { focusRequester.requestFocus() }
    }
}

@Composable
private fun MaterialAlertButton(action: AlertAction, modifier: Modifier) {
    TextButton(
        onClick = action.onClick,
        modifier = modifier,
        enabled = action.enabled
    ) {
        Text(
            text = action.label,
            color = if (action.style == AlertActionStyle.Destructive && action.enabled) {
                MaterialTheme.colorScheme.error
            } else {
                Color.Unspecified
            },
            fontWeight = if (action.isPrimary) FontWeight.Bold else null
        )
    }
}

fun List<AlertAction>.materialOrder(): List<AlertAction> {
    // Lists of three or more are stacked and shown exactly in caller order, so the Cancel-first
    // reordering applies only to the row layout. This keeps the same threshold as stacked().
    if (size > 2) return this
    return sortedWith(
        compareBy<AlertAction> {
            // Cancel maps to 0 and everything else to 1, and sortedWith is a stable sort, so with
            // two actions a Cancel moves to the front and the rest keep their given order. Two
            // non-cancel actions, or two cancels, keep their original order.
            if (it.style == AlertActionStyle.Cancel) 0 else 1
        }
    )
}

fun List<AlertAction>.stacked(): Boolean = size > 2
