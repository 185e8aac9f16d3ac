package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.replay.replayMask

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.notes_editor_placeholder

import org.jetbrains.compose.resources.stringResource

/**
 * Pull distance (px) on the editor body that counts as an intentional "drag to
 * dismiss" gesture rather than a stray vertical micro-drag.
 */
private const val DismissPullPx = 6f

/**
 * Scrollable notes editor.
 *
 * - Editing text:       [onTextChange] fires.
 * - Focus changes:      reported through [onFocusChanged].
 * - Drag-to-dismiss:    a [NestedScrollConnection] clears the field's focus
 *                       once the user pulls the notes body downward past
 *                       [DismissPullPx]. The threshold keeps it from firing
 *                       on stray vertical jitter.
 * - Long blocks of text scroll vertically once they overflow.
 * - When empty, a placeholder is shown.
 */
@Composable
fun NotesEditor(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onFocusChanged: (Boolean) -> Unit = {},
) {
    val scroll = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // A substantial downward pull on the notes body clears the field's focus;
    // a minimum threshold keeps it from firing on ordinary scroll jitter.
    val dismissOnPull = remember(focusManager) {
        object : NestedScrollConnection {
            /**
             * A positive available.y here means a downward pull the scroll could not use, as when
             * the content is already at its top. The threshold is checked per event: a 4px delta
             * followed by a 5px delta never clears focus.
             */
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                // Only direct user gestures past the threshold clear focus.
                if (source == NestedScrollSource.UserInput && available.y > DismissPullPx) {
                    // Clearing focus reaches the caller as onFocusChanged(false) through the
                    // field's modifier.
                    focusManager.clearFocus()
                }
                // Nothing is consumed, so the leftover still propagates to outer scroll parents.
                return Offset.Zero
            }
        }
    }

    // nestedScroll sits before verticalScroll, so this connection is the parent of the scroll and
    // receives only what the scroll left unconsumed.
    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(dismissOnPull)
            .verticalScroll(scroll)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val style = MaterialTheme.typography.bodyLarge.copy(
            color = MaterialTheme.colorScheme.onSurface,
        )
        SyncedTextField(
            value = text,
            onValueChange = onTextChange,
            textStyle = style,
            placeholder = stringResource(Res.string.notes_editor_placeholder),
            singleLine = false,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { onFocusChanged(it.isFocused) },
        )
    }
}
/**
 * A TextField that:
 * 1. Manages its own cursor position via internal TextFieldValue state.
 * 2. Syncs externally with the caller's text without resetting the cursor.
 *
 * The [value] prop is ONLY used for external sync.
 */
@Composable
fun SyncedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    textStyle: androidx.compose.ui.text.TextStyle,
    placeholder: String,
    singleLine: Boolean,
    modifier: Modifier = Modifier,
) {
    // TextFieldValue owns the cursor. External value only used for sync.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(value)) }
    // Recent texts this field reported upward; an incoming value matching one
    // is a late echo of our own edit and must not reset the cursor.
    val echoes = remember { ArrayDeque<String>() }

    // Once the caller holds the field's own text, every earlier edit has come back, so none of
    // them is still pending as an echo.
    if (value == textFieldValue.text) echoes.clear()
    // Sync FROM external WITHOUT resetting cursor if text is identical or an echo
    if (value != textFieldValue.text && !echoes.contains(value)) {
        // An external change rebuilds the value with its default selection, so the cursor moves to
        // the start of the new text.
        textFieldValue = TextFieldValue(value)
    }

    BasicTextField(
        value = textFieldValue,
        onValueChange = { newValue ->
            val textChanged = newValue.text != textFieldValue.text
            textFieldValue = newValue
            if (textChanged) {
                // This is recorded before reporting upward so that, when the same text comes back
                // as [value], the sync check above treats it as an echo. Selection-only changes
                // skip this block and stay local.
                echoes.addLast(newValue.text)
                // Only the 12 most recent reported texts count as echoes. An incoming value equal
                // to any of them is not applied until the caller has caught up with the field.
                while (echoes.size > 12) {
                    echoes.removeFirst()
                }
                onValueChange(newValue.text)
            }
        },
        modifier = modifier.replayMask(),
        textStyle = textStyle,
        singleLine = singleLine,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            Box {
                // The placeholder follows the local text, not [value].
                if (textFieldValue.text.isEmpty()) {
                    Text(
                        placeholder,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                        style = textStyle,
                    )
                }
                innerTextField()
            }
        },
    )
}
