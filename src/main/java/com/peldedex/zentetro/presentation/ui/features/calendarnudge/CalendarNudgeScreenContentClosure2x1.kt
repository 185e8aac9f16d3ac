/*
 * Suspending callback that collects the view model's effect stream and turns each effect into
 * navigation, a global event or a snackbar. The navigator and global view model may be null, and
 * any action needing a null one is skipped.
 */
package com.peldedex.zentetro.presentation.ui.features.calendarnudge

import androidx.compose.material3.SnackbarHostState

import cafe.adriel.voyager.navigator.Navigator

import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

@Suppress("PackageDirectoryMismatch")
internal class CalendarNudgeScreenContentClosure2x1(
    private val viewModel: CalendarNudgeViewModel,
    private val globalViewModel: GlobalViewModel?,
    private val navigator: Navigator?,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends while effects keep coming, so invoke returns only when collection ends
        // or the caller's coroutine is cancelled; a snackbar being shown holds up the next effect.
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is CalendarNudgeContract.Effect.StartRecordingForAccount -> {
                    // Ask the global host to open the recording sheet, then return to the root screen.
                    Napier.d(
                        "CalendarNudgeScreen: StartRecordingForAccount → " +
                            "dispatch RequestOpenRecordingSheet on navigator-scoped " +
                            "GlobalViewModel(${if (globalViewModel != null) "alive" else "null"})",
                    )
                    // Runs before popUntilRoot; with no global view model the sheet is not
                    // requested, but the stack is still popped to the root when a navigator
                    // exists.
                    globalViewModel?.setEvent(GlobalContract.Event.RequestOpenRecordingSheet)
                    navigator?.popUntilRoot()
                }

                CalendarNudgeContract.Effect.Dismiss -> navigator?.pop()

                is CalendarNudgeContract.Effect.OpenTranscript -> {
                    navigator?.push(TranscriptScreen(effect.localRecordingId))
                }

                is CalendarNudgeContract.Effect.ShowSnack ->
                    snackbarHostState.showSnackbar(effect.message)
            }
        }
    }
}
