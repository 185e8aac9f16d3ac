/*
 * Shows the profile screen by binding ProfileViewModel's uiState to dialogs, a loading indicator
 * and ProfileContent. User actions flow back only as ProfileContract events passed to
 * viewModel.setEvent, and the state flow drives every visible branch. Snackbar texts are resolved
 * here and handed, with the view model and the snackbar host state, to a single launched effect,
 * so the messages come from this screen's resources.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingIndicator
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OTPDialog
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.profile_email_code_sent
import zentetro.composeapp.generated.resources.profile_save_failed
import zentetro.composeapp.generated.resources.profile_saved
import org.jetbrains.compose.resources.stringResource

/**
 * A Voyager screen, so its view model is tied to this screen's navigation entry rather than to a
 * single composition.
 */
class ProfileScreen : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // koinScreenModel resolves the model through Koin, so it must be registered as a screen
        // model there or this call fails at runtime.
        val viewModel: ProfileViewModel = koinScreenModel()
        val state by viewModel.uiState.collectAsState()
        // remember keeps one snackbar host state across recompositions, so queued messages are not
        // lost when the state changes.
        val snackbarHostState = remember { SnackbarHostState() }

        // The strings are resolved during composition because the launched effect runs outside it
        // and cannot call stringResource itself.
        val saved = stringResource(Res.string.profile_saved)
        val saveFailed = stringResource(Res.string.profile_save_failed)
        val emailCodeSent = stringResource(Res.string.profile_email_code_sent)

        // Unit is the only key, so the effect starts once when the screen enters composition and
        // is not restarted by state changes.
        LaunchedEffect(Unit, ProfileScreenContentClosure1x1(viewModel, snackbarHostState, saved, saveFailed, emailCodeSent))

        // The error dialog appears while state.error is non-null, and both confirming and
        // dismissing send ClearError to close it.
        state.error?.let { error ->
            ZenteTroDialog(
                onConfirm = { viewModel.setEvent(ProfileContract.Event.ClearError) },
                onDismiss = { viewModel.setEvent(ProfileContract.Event.ClearError) },
                title = stringResource(error.title),
                message = stringResource(error.message),
            )
        }

        if (state.showOtpDialog) {
            val pendingEmail = state.email.trim()

            OTPDialog(
                email = pendingEmail,
                onDismiss = { viewModel.setEvent(ProfileContract.Event.DismissOtp) },
                onVerify = { email, code ->
                    viewModel.setEvent(ProfileContract.Event.VerifyEmailOtp(email, code))
                },
            )
        }

        ZenteTroTheme(LocalAppTheme.current) {
            Scaffold(
                topBar = {
                    val navigator = LocalNavigator.currentOrThrow
                    TopAppBar(
                        title = {},
                        navigationIcon = {
                            IconButton(onClick = { navigator.pop() }) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                    )
                },
                snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { contentPadding ->
                if (state.isLoading) {
                    // While loading, the indicator replaces ProfileContent completely, so no form
                    // input can be sent until loading ends.
                    Box(
                        modifier = Modifier.fillMaxSize().padding(contentPadding),
                        contentAlignment = Alignment.Center,
                    ) { ZenteTroLoadingIndicator(modifier = Modifier.size(32.dp)) }
                } else {
                    // The method reference passes every content event straight to the view model
                    // without any filtering here.
                    ProfileContent(
                        state = state,
                        onEvent = viewModel::setEvent,
                        modifier = Modifier.fillMaxSize().padding(contentPadding),
                    )
                }
            }
        }

        // The screen view is tracked under a fixed name on each composition of this screen.
        TrackScreenViewEvent(screenName = "ProfileScreen")
    }
}
