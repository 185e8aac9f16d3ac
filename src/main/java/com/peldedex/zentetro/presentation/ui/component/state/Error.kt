/*
 * Shows an error as an alert dialog centred in a full-size box, with title and message loaded from
 * string resources and up to two buttons. A remembered flag controls whether the dialog is shown.
 * Button handlers run the caller's optional callbacks and may clear that flag. Dismissing the
 * alert clears it without calling either callback.
 */
package com.peldedex.zentetro.presentation.ui.component.state

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.ok
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
fun Error(
    title: StringResource = Res.string.error_title,
    msg: StringResource = Res.string.error_generic_message,
    positiveButtonTextId: StringResource? = Res.string.ok,
    negativeButtonTextId: StringResource? = null,
    onPositiveClick: (() -> Unit)? = null,
    onNegativeClick: (() -> Unit)? = null
) {
    // Starts true on first composition; nothing here sets it back to true, so once closed the
    // dialog stays hidden while this call remains in composition.
    val openDialog = remember { mutableStateOf(true) }

    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {

        if (openDialog.value) {
            // The negative action is added before the positive one, so when both labels are given
            // the cancel-style button comes first in the list passed to the alert.
            val actions = buildList {
                negativeButtonTextId?.let {
                    add(
                        AlertAction(
                            label = stringResource(it),
                            style = AlertActionStyle.Cancel,
                            onClick = remember(onNegativeClick) {
                                {
                                    // The caller's callback runs before the dialog hides. The
                                    // remember key rebuilds this lambda when a different callback
                                    // is passed in.
                                    onNegativeClick?.invoke()
                                    openDialog.value = false
                                }
                            }
                        )
                    )
                }

                positiveButtonTextId?.let {
                    add(
                        AlertAction(
                            label = stringResource(it),
                            isPrimary = true,
                            onClick = remember(onPositiveClick) {
                                {
                                    // With a callback, the positive button leaves the flag
                                    // untouched, so the dialog stays open unless the caller
                                    // removes it from composition. With the defaults (an OK label
                                    // and no callback), a tap simply closes it.
                                    if (onPositiveClick != null) {
                                        onPositiveClick()
                                    } else {
                                        openDialog.value = false
                                    }
                                }
                            }
                        )
                    )
                }
                // Without any button the dialog still offers a plain OK to close it
                if (isEmpty()) {
                    add(
                        AlertAction(
                            label = stringResource(Res.string.ok),
                            onClick = remember {
                                {
                                    openDialog.value = false
                                }
                            }
                        )
                    )
                }
            }

            // onDismiss only clears the flag and calls neither onNegativeClick nor
            // onPositiveClick.
            AppAlert(
                title = stringResource(title),
                actions = actions,
                onDismiss = remember {
                    {
                        openDialog.value = false
                    }
                },
                message = stringResource(msg),
                blockReason = "error_dialog",
            )
        }
    }
}

@Preview
@Composable
fun PreviewError() {
    // Uses every default: error title, generic message and a single OK button that closes the
    // dialog itself.
    Error()
}
