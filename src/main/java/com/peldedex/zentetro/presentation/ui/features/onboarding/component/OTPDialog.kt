package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.otp_dialog_code_label
import zentetro.composeapp.generated.resources.otp_dialog_message
import zentetro.composeapp.generated.resources.otp_dialog_resend
import zentetro.composeapp.generated.resources.otp_dialog_title
import zentetro.composeapp.generated.resources.otp_dialog_verify
import org.jetbrains.compose.resources.stringResource

/**
 * Asks for the one-time code mailed to [email]. The typed code is held here and handed to
 * [onVerify] together with the email; [errorText] and [isLoading] come from the caller's state,
 * and the resend button shows only when [onResend] is given.
 */
@Composable
fun OTPDialog(
    email: String,
    onDismiss: () -> Unit,
    onVerify: (email: String, code: String) -> Unit,
    isLoading: Boolean = false,
    errorText: String? = null,
    onResend: (() -> Unit)? = null,
) {
    // Keyed on email: a new address starts with an empty code, while recompositions for the same
    // address keep what was typed.
    var code by remember(email) { mutableStateOf("") }

    // Dismissing stays possible while loading, because neither the cancel button nor a tap outside
    // checks isLoading.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.otp_dialog_title)) },
        text = {
            Column {
                // The email is formatted into the message, so this string resource must take one
                // argument.
                Text(
                    text = stringResource(Res.string.otp_dialog_message, email),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                // Digits are capped at ten, so a longer paste keeps its first ten digits; for
                // example "12 34 56" becomes "123456".
                OutlinedTextField(
                    value = code,
                    // Only digits are kept, so a code pasted with spaces still fits.
                    onValueChange = { typed -> code = typed.filter { it.isDigit() }.take(10) },
                    label = { Text(stringResource(Res.string.otp_dialog_code_label)) },
                    singleLine = true,
                    isError = errorText != null,
                    supportingText = errorText?.let { { Text(it) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
                // With no callback the resend button is left out entirely; with one, it is
                // disabled, not hidden, while loading.
                if (onResend != null) {
                    TextButton(onClick = onResend, enabled = !isLoading) {
                        Text(stringResource(Res.string.otp_dialog_resend))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onVerify(email, code) }, enabled = !isLoading) {
                // The spinner replaces the label while loading, and the button is disabled at the
                // same time, so the code can't be sent twice.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(Res.string.otp_dialog_verify))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(Res.string.cancel))
            }
        },
    )
}
