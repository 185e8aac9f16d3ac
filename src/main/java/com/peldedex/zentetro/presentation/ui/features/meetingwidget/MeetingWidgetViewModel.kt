/*
 * Runs the meeting widget overlay's recording session as a small state machine. A detected meeting
 * shows the widget in WaitingToStart, and Start checks plan access and begins a recorder. Pause
 * and Resume freeze and restart a one-second timer. Stop, Dismiss or meeting end while recording,
 * or reaching the hard time limit, settles usage and resets the state. The cap is computed once at
 * Start from the plan snapshot and the remaining monthly minutes, and both the timer and the final
 * charge read it from the shared cap field. elapsedSeconds is advanced only by the timer job, read
 * at stop, and zeroed at Start and after stop.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget

import androidx.compose.runtime.internal.StabilityInferred
import com.peldedex.zentetro.domain.model.usage.CapReason
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.OverLimitTick
import com.peldedex.zentetro.domain.model.usage.RecordingCap
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.model.usage.allowsOverrun
import com.peldedex.zentetro.domain.model.usage.chargedSeconds
import com.peldedex.zentetro.domain.model.usage.hardStopSeconds
import com.peldedex.zentetro.domain.model.usage.minutesLeftToWarn
import com.peldedex.zentetro.domain.model.usage.overLimitTick
import com.peldedex.zentetro.domain.model.usage.recordingCapFor
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.platform.record.utils.generateRecordingName
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotice
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotices
import com.peldedex.zentetro.presentation.ui.features.planlimit.planLimitWarningText
import com.peldedex.zentetro.presentation.ui.features.planlimit.planOverLimitText
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.meeting_widget_start_failed
import zentetro.composeapp.generated.resources.meeting_widget_upgrade_required

/**
 * ViewModel for the meeting widget overlay.
 *
 * Drives the recording lifecycle through [AudioRecordingManager], gates Start
 * on the user's plan limits via [CheckFeatureAccessUseCase], and on stop
 * charges `RECORDING_MINUTES` via [ConsumeUsageUseCase].
 */
class MeetingWidgetViewModel internal constructor(
    private val audioRecordingManager: AudioRecordingManager,
    private val permissionsService: PermissionsService,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val usageRepository: UsageRepository,
    private val planLimitsRepository: PlanLimitsRepository,
    private val planLimitNotices: PlanLimitNotices,
    internal val meetingDraft: MeetingWidgetDraft,
) : BaseViewModel<
    MeetingWidgetContract.Event,
    MeetingWidgetContract.State,
    MeetingWidgetContract.Effect,
>() {

    /**
     * Handle of the per-second timer loop. It is cancelled on pause and stop and replaced on each
     * startTimer call, so only one loop counts at a time.
     */
    private var timerJob: kotlinx.coroutines.Job? = null
    /**
     * Handle of the amplitude collector started at Start. Pause leaves it running and only stop
     * cancels it.
     */
    private var amplitudeJob: kotlinx.coroutines.Job? = null
    /**
     * Seconds recorded so far, incremented only by the timer loop after each one-second delay. It
     * keeps its value across pause and resume and returns to zero at Start and after stop.
     */
    private var elapsedSeconds: Long = 0L

    /** Recording cap from the plan snapshot at Start. Null while idle. */
    private var cap: RecordingCap? = null

    override fun createInitialState(): MeetingWidgetContract.State =
        MeetingWidgetContract.State()

    /**
     * StopClicked always saves. Discarding is reachable only through onStopClicked(save = false),
     * which no event here selects.
     */
    override fun handleEvent(event: MeetingWidgetContract.Event) {
        when (event) {
            MeetingWidgetContract.Event.MeetingDetected -> onMeetingDetected()
            MeetingWidgetContract.Event.MeetingEnded -> onMeetingEnded()
            MeetingWidgetContract.Event.StartClicked -> onStartClicked()
            MeetingWidgetContract.Event.PauseClicked -> onPauseClicked()
            MeetingWidgetContract.Event.ResumeClicked -> onResumeClicked()
            MeetingWidgetContract.Event.StopClicked -> onStopClicked(save = true)
            MeetingWidgetContract.Event.DismissClicked -> onDismissClicked()
            MeetingWidgetContract.Event.RemoveMeetingClicked -> onRemoveMeetingClicked()
            MeetingWidgetContract.Event.GrantPermissionClicked -> onGrantPermissionClicked()
        }
    }

    private fun onMeetingDetected() {
        // Returning early when the widget is shown or the recorder is running keeps repeated
        // detection from resetting an open widget back to WaitingToStart.
        if (currentState.visible) return
        // Already recording — ignore stray emits.
        if (audioRecordingManager.isRecording) return

        screenModelScope.launch {
            // Check Screen Recording up front so the widget can surface the
            // permission gate instead of failing at Start.
            val perm = permissionsService.checkPermission(Permission.SCREEN_RECORDING)
            // Any permission state other than GRANTED counts as needing a grant.
            val needGrant = perm != PermissionState.GRANTED
            setState {
                copy(
                    visible = true,
                    phase = MeetingWidgetContract.Phase.WaitingToStart,
                    elapsedTime = "00:00",
                    amplitude = 0f,
                    needsScreenRecordingPermission = needGrant,
                    errorMessage = null,
                )
            }
        }
    }

    /**
     * While recording or paused, the meeting's end saves and charges the recording. Otherwise it
     * only hides a visible widget, and an already hidden one is left untouched.
     */
    private fun onMeetingEnded() {
        // If recording started, finalize. Otherwise just hide the widget.
        if (currentState.phase == MeetingWidgetContract.Phase.Recording ||
            currentState.phase == MeetingWidgetContract.Phase.Paused
        ) {
            onStopClicked(save = true)
        } else if (currentState.visible) {
            setState { copy(visible = false) }
        }
    }

    private fun onStartClicked() {
        screenModelScope.launch {
            // Plan-limit gate. Reject before starting the recorder.
            val access = checkFeatureAccessUseCase(FeatureGate.StartRecording())
                .getOrElse { FeatureAccessResult.Allowed }

            // getOrElse turns a failing check into Allowed, so only an explicit non-Allowed result
            // blocks Start. The blocked path sets just the upgrade text and leaves phase, cap and
            // recorder untouched.
            if (access !is FeatureAccessResult.Allowed) {
                val message = getStringOutsideComposable(
                    Res.string.meeting_widget_upgrade_required,
                )
                setState {
                    copy(
                        errorMessage = message,
                    )
                }
                return@launch
            }

            // Cap for this recording from the plan snapshot and current usage.
            cap = currentRecordingCap()

            // Refresh plan limits in the background; the cap above is already fixed.
            planLimitsRepository.refreshInBackground()

            // Everything from naming the file to the phase switch sits in one try. A throw from
            // any recorder call therefore leaves the phase unchanged and is reported both as
            // localized state text and as a one-shot effect.
            try {
                // The part of this path after the last slash is handed to the meeting draft
                // further down.
                val path = generateRecordingName(audioRecordingManager.folderPath)
                // Record system audio alongside the mic.
                audioRecordingManager.setSecondarySource("system_audio")
                // Losing system audio mid-recording is only logged.
                audioRecordingManager.setOnSystemAudioLost {
                    io.github.aakira.napier.Napier.w(
                        "MeetingWidget: system audio lost mid-recording",
                    )
                }
                // The timer and amplitude collection start only after startRecording returns, so a
                // recorder that fails to start never ticks and never charges usage.
                audioRecordingManager.startRecording(path)

                // Zeroing must come before startTimer, because startTimer seeds its previous tick
                // from elapsedSeconds.
                elapsedSeconds = 0L
                startTimer()
                observeAmplitude()
                setState {
                    copy(
                        phase = MeetingWidgetContract.Phase.Recording,
                        errorMessage = null,
                        meetingLabel = null,
                    )
                }

                // Hand the recording's file name to the meeting draft.
                val fileName = path.substringAfterLast("/")
                // A path ending in a slash yields a blank name, and then no draft is begun.
                if (fileName.isNotBlank()) {
                    // Launched separately so the Recording phase shows without waiting on the
                    // draft. A null from begin leaves the label unset.
                    screenModelScope.launch {
                        val meeting = meetingDraft.begin(fileName)
                        // Only attach the label if recording is still active once the draft has started
                        if (meeting != null && isRecordingPhase()) setState { copy(meetingLabel = meeting.label) }
                    }
                }
            } catch (e: Throwable) {
                io.github.aakira.napier.Napier.e(
                    "MeetingWidget: startRecording failed",
                    e,
                )
                val message = getStringOutsideComposable(
                    Res.string.meeting_widget_start_failed,
                )
                setState { copy(errorMessage = message) }
                // The effect carries the raw exception message, or "unknown" when there is none,
                // while the state carries the localized text.
                setEffect { MeetingWidgetContract.Effect.ShowError(e.message ?: "unknown") }
            }
        }
    }

    private fun onPauseClicked() {
        screenModelScope.launch {
            audioRecordingManager.pauseRecording()
            // Cancelling only the timer freezes elapsedSeconds, so paused time is neither shown
            // nor charged. The amplitude collector keeps running.
            timerJob?.cancel()
            setState { copy(phase = MeetingWidgetContract.Phase.Paused, amplitude = 0f) }
        }
    }

    private fun onResumeClicked() {
        screenModelScope.launch {
            audioRecordingManager.resumeRecording()
            // startTimer recomputes the hard stop and restarts its warning tracking from the
            // frozen elapsedSeconds. No new observeAmplitude call is needed because that collector
            // was never cancelled.
            startTimer()
            setState { copy(phase = MeetingWidgetContract.Phase.Recording) }
        }
    }

    /** Clears the meeting's draft file name and removes the meeting draft. */
    private fun onRemoveMeetingClicked() {
        // The label is cleared at once, before the draft removal in the coroutine finishes.
        setState { copy(meetingLabel = null) }
        screenModelScope.launch {
            meetingDraft.removeMeeting()
        }
    }

    /** True while a recording is running or paused. */
    internal fun isRecordingPhase(): Boolean =
        currentState.phase == MeetingWidgetContract.Phase.Recording ||
            currentState.phase == MeetingWidgetContract.Phase.Paused

    private fun onStopClicked(save: Boolean) {
        screenModelScope.launch {
            // Both values are snapshotted first. The timer keeps ticking until it is cancelled
            // after the suspending draft and recorder calls, and both fields are cleared at the
            // end.
            val seconds = elapsedSeconds
            val settlementCap = cap

            // Record the draft's disposition before stopping the recorder.
            if (save) meetingDraft.markSaved() else meetingDraft.discard()

            try {
                // A stopRecording failure is only logged, so cancelling the jobs, settling usage
                // and resetting the state still run.
                audioRecordingManager.stopRecording()
            } catch (e: Throwable) {
                io.github.aakira.napier.Napier.w(
                    "MeetingWidget: stopRecording threw",
                    e,
                )
            }

            // Ticks that happened during the draft and stop calls changed elapsedSeconds but not
            // the snapshot, so they are not charged.
            timerJob?.cancel()
            amplitudeJob?.cancel()

            // Nothing is charged when discarding or when no second elapsed. The counter takes
            // minutes, so an uncapped 90 seconds becomes 1.5.
            if (save && seconds > 0) {
                // Charge the cap-adjusted seconds, or the raw elapsed time when
                // no cap was set.
                val chargedSeconds = settlementCap?.let { chargedSeconds(it, seconds) } ?: seconds
                // A failed charge is only logged, and the state reset below still happens.
                consumeUsageUseCase(UsageCounterType.RECORDING_MINUTES to chargedSeconds / 60.0)
                    .onFailure { io.github.aakira.napier.Napier.w("MeetingWidget: consumeUsage failed", it) }
            }
            elapsedSeconds = 0L
            cap = null
            // The whole state is replaced with a fresh default State rather than copied, so phase,
            // label, warnings, error and display all return to their initial values.
            setState {
                MeetingWidgetContract.State()
            }
        }
    }

    private fun onDismissClicked() {
        // While recording, same path as stop-with-save; otherwise just hide
        // the widget.
        if (currentState.phase == MeetingWidgetContract.Phase.Recording ||
            currentState.phase == MeetingWidgetContract.Phase.Paused
        ) {
            // Dismissing during a recording saves and charges exactly like Stop.
            onStopClicked(save = true)
        } else {
            // Unlike onMeetingEnded, this branch writes visible = false even when the widget is
            // already hidden.
            setState { copy(visible = false) }
        }
    }

    private fun onGrantPermissionClicked() {
        screenModelScope.launch {
            // Request the permission, then re-check to update the state.
            permissionsService.providePermission(Permission.SCREEN_RECORDING)
            val now = permissionsService.checkPermission(Permission.SCREEN_RECORDING)
            setState { copy(needsScreenRecordingPermission = now != PermissionState.GRANTED) }
        }
    }

    private fun startTimer() {
        timerJob?.cancel()

        // With no cap from Start, a premium-length cap with reason PRO_FILE is assumed. That also
        // makes formatElapsed show the elapsed time alone.
        val activeCap = cap ?: RecordingCap(
            MAX_RECORDING_DURATION_SECONDS_PREMIUM,
            CapReason.PRO_FILE,
        )
        // The recording is stopped once the hard stop is reached.
        val hardStop = hardStopSeconds(activeCap, MAX_RECORDING_DURATION_SECONDS_PREMIUM)
        // Each pass checks the hard stop, classifies the last one-second step against the cap,
        // writes the display, then waits a second and advances the count. The display therefore
        // starts at 00:00, and the value equal to hardStop is never shown before the loop exits.
        timerJob = screenModelScope.launch {
            // Sentinel so the first tick always updates the warning line.
            var warnedAtMinutesLeft: Int? = -1
            // On the first pass previous equals elapsedSeconds, so the first comparison spans no
            // time. After each delay, previous holds the value from before the increment.
            var previous = elapsedSeconds
            while (true) {
                if (elapsedSeconds >= hardStop) break

                when (overLimitTick(activeCap, previous, elapsedSeconds)) {
                    OverLimitTick.CROSSED -> {
                        // First crossing: the over-limit text replaces the
                        // countdown warning.
                        warnedAtMinutesLeft = null
                        // Setting warnedAtMinutesLeft to null above means a later NONE tick with a
                        // warning count writes the countdown again.
                        val overText = planOverLimitText(activeCap)
                        setState { copy(isOverLimit = true, limitWarning = overText) }
                    }
                    OverLimitTick.OVER -> {
                        // Only write the over-limit state if it isn't shown yet.
                        if (!currentState.isOverLimit) {
                            val overText = planOverLimitText(activeCap)
                            setState { copy(isOverLimit = true, limitWarning = overText) }
                        }
                    }
                    OverLimitTick.NONE -> {
                        // Update the countdown warning only when its value changes.
                        val minutesLeft = minutesLeftToWarn(activeCap, elapsedSeconds)
                        if (minutesLeft != warnedAtMinutesLeft) {
                            warnedAtMinutesLeft = minutesLeft
                            setState { copy(limitWarning = minutesLeft?.let { planLimitWarningText(activeCap, it) }) }
                        }
                    }
                }

                // The suffix is decided by the local activeCap, not the cap field, so the fallback
                // cap shows time alone.
                setState { copy(elapsedTime = formatElapsed(elapsedSeconds, activeCap)) }
                delay(1000)
                previous = elapsedSeconds
                elapsedSeconds += 1
            }

            // Reached only through the hard-stop break.
            io.github.aakira.napier.Napier.i(
                "MeetingWidget: recording limit reached (${activeCap.reason})",
            )
            // Post the cap notice unless the cap allows overrun.
            if (!activeCap.allowsOverrun()) {
                // The notice carries the cap reason with both the applied cap and the premium
                // maximum converted from seconds to minutes, tagged with the widget surface.
                planLimitNotices.post(
                    PlanLimitNotice(
                        reason = activeCap.reason,
                        capMinutes = activeCap.seconds / 60,
                        proCapMinutes = MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60,
                        surface = "meeting_widget",
                    ),
                )
            }
            // Reaching the limit saves and charges like a manual stop. onStopClicked launches its
            // own coroutine on screenModelScope, so its cancellation of timerJob does not cut off
            // the settlement.
            onStopClicked(save = true)
        }
    }

    /**
     * The current plan snapshot, the remaining monthly seconds and the free and premium maximums
     * are combined into a RecordingCap by recordingCapFor.
     */
    private suspend fun currentRecordingCap(): RecordingCap {
        // For example, tierLimit 60 and used 45 give (60 - 45) * 60 = 900 seconds. toInt drops any
        // fraction, and a missing counter passes Int.MAX_VALUE.
        val usage = usageRepository.getCounter(UsageCounterType.RECORDING_MINUTES)
        // Remaining monthly minutes in seconds; unlimited when there is no counter.
        val monthlySeconds = usage?.let { ((it.tierLimit - it.used) * 60).toInt() } ?: Int.MAX_VALUE
        return recordingCapFor(
            planLimitsRepository.current(),
            monthlySeconds,
            MAX_RECORDING_DURATION_SECONDS_FREE,
            MAX_RECORDING_DURATION_SECONDS_PREMIUM,
        )
    }

    private fun observeAmplitude() {
        amplitudeJob?.cancel()
        // Any earlier collector is replaced. Every emitted amplitude is written to state,
        // including while paused, until stop cancels the job.
        amplitudeJob = screenModelScope.launch {
            audioRecordingManager.audioAmplitude.collectLatest { amp ->
                setState { copy(amplitude = amp) }
            }
        }
    }

    /**
     * No cap, or a PRO_FILE cap, shows only the elapsed time, for example "01:15". Any other
     * reason appends the cap, so 75 seconds against 1800 gives "01:15/30:00".
     */
    private fun formatElapsed(totalSeconds: Long, cap: RecordingCap? = null): String {
        val elapsed = mmss(totalSeconds)
        // PRO_FILE sessions show only the elapsed time; other caps append
        // their limit.
        return if (cap != null && cap.reason != CapReason.PRO_FILE) {
            "$elapsed/${mmss(cap.seconds.toLong())}"
        } else elapsed
    }

    /** Zero-padded `mm:ss`. */
    private fun mmss(totalSeconds: Long): String {
        // Minutes are not wrapped into hours. 3725 seconds gives "62:05", and past 99 minutes the
        // minutes print as three digits.
        val m = (totalSeconds / 60).toString().padStart(2, '0')
        val s = (totalSeconds % 60).toString().padStart(2, '0')
        return "$m:$s"
    }
}
