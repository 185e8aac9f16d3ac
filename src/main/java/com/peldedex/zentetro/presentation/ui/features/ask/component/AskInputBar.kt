/*
 * Renders the question input bar of the Ask screen, with an optional free-quota line, a text field
 * with a send or microphone button, and the scope chips below. The bar holds no state of its own.
 * Text, range and folder selection come in as parameters, and every edit or tap goes back out
 * through the callbacks, so the caller must pass the new text back in for the field to change.
 * Send validation is worked out again from text, maxChars and isSending on each recomposition.
 */
package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskTimeRange
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.features.ask.FolderUi

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_error_too_long
import zentetro.composeapp.generated.resources.ask_free_questions_left
import zentetro.composeapp.generated.resources.ask_send_a11y

import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Stateless composable. The quota line is hidden when quota is null, and also when either the
 * isPro parameter or the quota's own isPro is true.
 */
@Composable
fun AskInputBar(
    text: String,
    hint: String,
    maxChars: Int,
    isSending: Boolean,
    quota: AskQuota?,
    isPro: Boolean,
    range: AskTimeRange,
    folderIds: Set<Long>,
    folders: List<FolderUi>,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onRangeSelected: (AskTimeRange) -> Unit,
    onFoldersClick: () -> Unit,
    modifier: Modifier = Modifier,
    /**
     * Слот под кнопку микрофона. Показывается
     * вместо Send, когда поле пусто; стираем текст или печатаем — возвращается Send.
     * Null — только Send.
     */
    micSlot: (@Composable () -> Unit)? = null
) {
    // Send needs non-blank text within the limit and no request in flight. With maxChars 500, a
    // 501-character text gives tooLong true and canSend false, and a text of only spaces also
    // gives canSend false.
    val canSend = text.isNotBlank() && text.length <= maxChars && !isSending
    val tooLong = text.length > maxChars
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // imePadding and navigationBarsPadding lift the bar above the soft keyboard and the system
    // navigation bar, so the field stays visible while typing.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Сколько бесплатных вопросов осталось.
        // Pro — бесплатных лимит не касается (скрыто). Отрицательный остаток показываем как 0.
        if (!isPro && quota != null && !quota.isPro) {
            val left = quota.remaining.coerceAtLeast(0)
            // left is passed twice: once to pick the plural form and once as the format argument,
            // so a value of 3 selects the form for 3 and prints 3.
            Text(
                text = pluralStringResource(Res.plurals.ask_free_questions_left, left, left),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 4.dp)
            )
        }
        // Bottom alignment keeps the button level with the last line of text as the field grows to
        // its five-line limit.
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The error supporting text, which shows maxChars as the limit, and the error
            // colouring appear only while tooLong holds.
            OutlinedTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .replayMask(),
                placeholder = { Text(hint, maxLines = 1) },
                supportingText = if (tooLong) {
                    { Text(stringResource(Res.string.ask_error_too_long, maxChars)) }
                } else null,
                isError = tooLong,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    // Отправка только кнопкой, Enter не отправляет.
                    imeAction = ImeAction.Default
                ),
                maxLines = 5,
                shape = RoundedCornerShape(24.dp)
            )
            // Because the check uses isBlank, a text made only of whitespace still shows the
            // microphone instead of Send.
            if (text.isBlank() && micSlot != null) {
                micSlot() // поле пусто → голос
            } else {
                // Focus is cleared and the keyboard hidden before onSend, so the keyboard closes
                // whenever a send is triggered. The button stays disabled unless canSend is true.
                FilledIconButton(
                    onClick = {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                        onSend()
                    },
                    enabled = canSend,
                    modifier = Modifier.size(48.dp)
                ) {
                    // FilledIconButton красит content по contentColorFor(primary) —
                    // onPrimary, читаемо в light и dark.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(Res.string.ask_send_a11y)
                    )
                }
            }
        }

        // Чипы области поиска — отдельной строкой под полем.
        AskScopeChips(
            range = range,
            folderIds = folderIds,
            folders = folders,
            onRangeSelected = onRangeSelected,
            onFoldersClick = onFoldersClick
        )
    }
}
