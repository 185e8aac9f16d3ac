package com.peldedex.zentetro.presentation.ui.features.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.features.main.MainContract
import com.peldedex.zentetro.presentation.ui.features.main.MainScreen
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OTPDialog
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_invite_email_placeholder
import zentetro.composeapp.generated.resources.register_continue_as_guest
import zentetro.composeapp.generated.resources.register_continue_with_apple
import zentetro.composeapp.generated.resources.register_continue_with_facebook
import zentetro.composeapp.generated.resources.register_continue_with_google
import zentetro.composeapp.generated.resources.register_continue_with_microsoft
import zentetro.composeapp.generated.resources.register_email_label
import zentetro.composeapp.generated.resources.register_or
import zentetro.composeapp.generated.resources.register_send_code
import zentetro.composeapp.generated.resources.register_subtitle
import zentetro.composeapp.generated.resources.register_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Sign-in and sign-up in one screen. After onboarding or a lost session the app starts over on
 * the main screen; from anywhere else the screen closes and the caller carries on.
 */
class RegisterScreen(private val entryPoint: RegisterContract.EntryPoint) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val viewModel = koinScreenModel<RegisterViewModel>()
        val state by viewModel.uiState.collectAsState()
        val navigator = LocalAppNavigator.currentOrThrow

        LaunchedEffect(Unit) {
            viewModel.uiEffect.collect { effect ->
                when (effect) {
                    // Onboarding and Account replace the whole stack, so back cannot return to a
                    // signed-out screen. The rest pop back to the screen that opened this one.
                    RegisterContract.Effect.SignedIn -> when (entryPoint) {
                        RegisterContract.EntryPoint.Onboarding,
                        RegisterContract.EntryPoint.Account ->
                            navigator.replaceAll(MainScreen(initialEntryPoint = MainContract.EntryPoint.RegisterScreen))

                        RegisterContract.EntryPoint.Settings,
                        RegisterContract.EntryPoint.Transcript,
                        RegisterContract.EntryPoint.RecordingCard -> navigator.pop()
                    }
                }
            }
        }

        if (state.isCodeSent) {
            // The email is trimmed here as the view model trims it before sending, so the dialog
            // shows the address the code went to. The email onVerify passes back is ignored, and
            // the view model verifies against its own state. Dismissing clears isCodeSent but
            // keeps the typed email.
            OTPDialog(
                email = state.email.trim(),
                onDismiss = { viewModel.setEvent(RegisterContract.Event.DismissCode) },
                onVerify = { _, code -> viewModel.setEvent(RegisterContract.Event.VerifyCode(code)) },
                isLoading = state.isLoading,
                errorText = state.codeError?.let { stringResource(it) },
                onResend = { viewModel.setEvent(RegisterContract.Event.ResendCode) }
            )
        }

        // Composed after the code dialog, so an error from verifying shows above it.
        state.error?.let { error ->
            ZenteTroDialog(
                onDismiss = { viewModel.setEvent(RegisterContract.Event.ClearError) },
                onConfirm = { viewModel.setEvent(RegisterContract.Event.ClearError) },
                title = stringResource(error.title),
                message = stringResource(error.message)
            )
        }

        // Only the scaffold is wrapped; the two dialogs above are composed outside this theme
        // call.
        ZenteTroTheme(darkTheme = LocalAppTheme.current) {
            Scaffold(
                topBar = {
                    CenterAlignedTopAppBar(
                        title = {},
                        navigationIcon = {
                            // Only a pushed screen can go back; after sign-out or onboarding there
                            // is nothing underneath.
                            if (navigator.canPop) {
                                IconButton(onClick = { navigator.pop() }) {
                                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                                }
                            }
                        },
                        windowInsets = WindowInsets(0, 0, 0, 0)
                    )
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { padding ->
                Box(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // Capped at 420dp and centred by the Box, so the form stays narrow in a wide
                    // window.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 420.dp)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 24.dp, vertical = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(Res.string.register_title),
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = stringResource(Res.string.register_subtitle),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(8.dp))

                        // The keyboard's Send key fires the same SendCode event as the button. The
                        // field is disabled while any request runs, so the email cannot change
                        // mid-send.
                        OutlinedTextField(
                            value = state.email,
                            onValueChange = { viewModel.setEvent(RegisterContract.Event.EmailChanged(it)) },
                            label = { Text(stringResource(Res.string.register_email_label)) },
                            placeholder = { Text(stringResource(Res.string.org_invite_email_placeholder)) },
                            singleLine = true,
                            isError = state.emailError != null,
                            supportingText = state.emailError?.let { { Text(stringResource(it)) } },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Send
                            ),
                            keyboardActions = KeyboardActions(
                                onSend = { viewModel.setEvent(RegisterContract.Event.SendCode) }
                            ),
                            enabled = !state.isLoading,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Button(
                            onClick = { viewModel.setEvent(RegisterContract.Event.SendCode) },
                            enabled = !state.isLoading,
                            modifier = Modifier.fillMaxWidth().height(48.dp)
                        ) {
                            // The spinner shows whenever isLoading is set with no code dialog,
                            // which includes guest sign-in and the end of OAuth. While a code is
                            // verified, the dialog shows its own loading and this button only
                            // stays disabled.
                            if (state.isLoading && !state.isCodeSent) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            } else {
                                Text(stringResource(Res.string.register_send_code))
                            }
                        }

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                        ) {
                            HorizontalDivider(Modifier.weight(1f))
                            Text(
                                text = stringResource(Res.string.register_or),
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(horizontal = 12.dp)
                            )
                            HorizontalDivider(Modifier.weight(1f))
                        }

                        // These buttons are enabled while the browser is open, because the OAuth
                        // job sets isLoading only after the callback. Clicking another provider
                        // cancels the earlier wait and starts a new one.
                        ProviderButton(Res.string.register_continue_with_google, !state.isLoading) {
                            viewModel.setEvent(RegisterContract.Event.SignInWithOAuth(RegisterContract.OAuthProvider.Google))
                        }
                        ProviderButton(Res.string.register_continue_with_apple, !state.isLoading) {
                            viewModel.setEvent(RegisterContract.Event.SignInWithOAuth(RegisterContract.OAuthProvider.Apple))
                        }
                        ProviderButton(Res.string.register_continue_with_microsoft, !state.isLoading) {
                            viewModel.setEvent(RegisterContract.Event.SignInWithOAuth(RegisterContract.OAuthProvider.Microsoft))
                        }
                        ProviderButton(Res.string.register_continue_with_facebook, !state.isLoading) {
                            viewModel.setEvent(RegisterContract.Event.SignInWithOAuth(RegisterContract.OAuthProvider.Facebook))
                        }

                        // A guest session is only offered to a new user; elsewhere the screen is
                        // there to attach an email to the notes.
                        if (entryPoint == RegisterContract.EntryPoint.Onboarding) {
                            // Disabled with the other actions, so a guest sign-in cannot start
                            // during a code or OAuth request.
                            TextButton(
                                onClick = { viewModel.setEvent(RegisterContract.Event.ContinueAsGuest) },
                                enabled = !state.isLoading
                            ) {
                                Text(stringResource(Res.string.register_continue_as_guest))
                            }
                        }
                    }
                }
            }
        }
        TrackScreenViewEvent(screenName = "RegisterScreen")
    }
}

/**
 * Full width at 48dp, the same height as the send-code button.
 */
@Composable
private fun ProviderButton(label: StringResource, enabled: Boolean, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(48.dp)
    ) {
        Text(stringResource(label))
    }
}
