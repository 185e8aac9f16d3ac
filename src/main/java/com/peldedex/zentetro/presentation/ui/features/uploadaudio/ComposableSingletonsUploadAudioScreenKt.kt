/*
 * Holds fixed composable lambdas for the upload audio screen. They include text and icon rows for
 * button content slots, a title, a top app bar with back navigation, and three full screen
 * contents built from hand-written State values. Each lambda is an object val, so a single
 * instance exists and callers share it instead of building a new lambda. The content lambdas
 * differ only in the positional arguments they pass to UploadAudioContract.State.
 */
package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.import_audio
import zentetro.composeapp.generated.resources.select_audio_file
import zentetro.composeapp.generated.resources.transcribe_audio

import org.jetbrains.compose.resources.stringResource

/**
 * The function-naming lint rule is suppressed so that member names such as lambda128825110 can
 * stay as they are.
 */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsUploadAudioScreenKt {
    /**
     * The RowScope receiver means it can only be invoked inside a row scope, such as a button's
     * content slot. It reads the string with stringResource during composition.
     */
    val lambda128825110: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(Res.string.transcribe_audio))
        }

    /**
     * Has no receiver because it is passed as title to ZenteTroTopAppBar below.
     */
    val lambda474824574: @Composable () -> Unit =
        {
            Text(text = stringResource(Res.string.import_audio))
        }

    /**
     * Builds a State with a picked file of 5,242,880 bytes (5 × 1024 × 1024), the third argument
     * false and the float 0f. lambda1410853110 differs from it only in those two values.
     */
    val lambda569713283: @Composable () -> Unit =
        {
            UploadAudioScreenContent(
                state =
                    UploadAudioContract.State(
                        PickedFile(
                            name = "sample_audio.mp3",
                            path = "/path/to/sample_audio.mp3",
                            mimeType = "audio/mpeg",
                            size = 5242880L,
                            duration = 300.0,
                        ),
                        true,
                        false,
                        0f,
                        false,
                        "",
                        "",
                        false,
                    ),
            )
        }

    /**
     * Uses the same picked file as lambda569713283, but passes the third argument as true and the
     * float as 0.65f. This renders the screen from an otherwise identical State.
     */
    val lambda1410853110: @Composable () -> Unit =
        {
            UploadAudioScreenContent(
                state =
                    UploadAudioContract.State(
                        PickedFile(
                            name = "sample_audio.mp3",
                            path = "/path/to/sample_audio.mp3",
                            mimeType = "audio/mpeg",
                            size = 5242880L,
                            duration = 300.0,
                        ),
                        true,
                        true,
                        0.65f,
                        false,
                        "",
                        "",
                        false,
                    ),
            )
        }

    /**
     * Passes the existing lambda474824574 singleton as the title, so the title text is defined in
     * one place.
     */
    val lambda1525344389: @Composable () -> Unit =
        {
            ZenteTroTopAppBar(hasBackNavigation = true, title = lambda474824574)
        }

    /**
     * With a null contentDescription, the adjacent Text is the only label for this row. The icon
     * is 20 dp, followed by an 8 dp gap.
     */
    val lambda1713016823: @Composable RowScope.() -> Unit =
        {
            PlatformIcon(
                AppIcons.FileOpen,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(Res.string.select_audio_file),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
        }

    // ------------------------------------------------------------
    // Button contents
    // ------------------------------------------------------------
    val lambda1471526888: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(Res.string.select_audio_file))
        }

    /**
     * Passes a null PickedFile, every flag false, 0f and empty strings, which gives the state
     * where no file has been chosen.
     */
    val lambda1978907717: @Composable () -> Unit =
        {
            UploadAudioScreenContent(
                state =
                    UploadAudioContract.State(
                        null,
                        false,
                        false,
                        0f,
                        false,
                        "",
                        "",
                        false,
                    ),
            )
        }
}
