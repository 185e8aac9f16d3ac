/*
 * Counts recording seconds from the view model's current timer value up to hardStop, once per
 * second, and publishes elapsed time and recorded seconds to state and to the notes session on
 * each tick. Alongside, it follows the plan cap: a minutes-left warning is shown and refreshed as
 * it changes, then replaced by an over-limit message once the cap is crossed. When the loop ends,
 * caps that can't overrun post a plan limit notice, and the recording is saved.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.model.usage.OverLimitTick
import com.peldedex.zentetro.domain.model.usage.RecordingCap
import com.peldedex.zentetro.domain.model.usage.allowsOverrun
import com.peldedex.zentetro.domain.model.usage.minutesLeftToWarn
import com.peldedex.zentetro.domain.model.usage.overLimitTick
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotice
import com.peldedex.zentetro.presentation.ui.features.planlimit.planLimitWarningText
import com.peldedex.zentetro.presentation.ui.features.planlimit.planOverLimitText

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RecordViewModelStartTimerClosure(
    private val cap: RecordingCap,
    private val viewModel: RecordViewModel,
    private val hardStop: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            // Holds the last minutes-left value put into state, so limitWarning is rewritten only
            // when that value changes, not on every tick.
            var warnedMinutes = minutesLeftToWarn(cap, timer)
            // Start in the over-limit state if the cap is already exceeded.
            val startsOver = overLimitTick(cap, timer, timer) == OverLimitTick.OVER
            setState {
                it.copy(
                    limitWarning = when {
                        startsOver -> planOverLimitText(cap)
                        else -> warnedMinutes?.let { m -> planLimitWarningText(cap, m) }
                    },
                    isOverLimit = startsOver,
                )
            }

            while (timer < hardStop) {
                delay(1000)
                // Keeping the value before the increment lets overLimitTick tell the tick that
                // crosses the cap (CROSSED) apart from later ticks already past it (OVER).
                val previous = timer
                timer++
                setState { it.copy(elapsedTime = formatElapsedTime(timer, cap), recordedSeconds = timer) }
                notesSession.onTick(timer)

                when (overLimitTick(cap, previous, timer)) {
                    OverLimitTick.CROSSED -> {
                        // Reset so that any later NONE tick compares its minutes-left value
                        // against null.
                        warnedMinutes = null
                        setState {
                            it.copy(
                                limitWarning = planOverLimitText(cap),
                                isOverLimit = true,
                            )
                        }
                    }

                    // Already over the cap, so the over-limit message and flag set earlier stay as
                    // they are.
                    OverLimitTick.OVER -> Unit
                    OverLimitTick.NONE -> {
                        val minutesLeft = minutesLeftToWarn(cap, timer)
                        // A null minutesLeft after a warning clears limitWarning from state.
                        if (minutesLeft != warnedMinutes) {
                            warnedMinutes = minutesLeft
                            setState {
                                it.copy(
                                    limitWarning = minutesLeft?.let {
                                            m -> planLimitWarningText(cap, m)
                                    },
                                )
                            }
                        }
                    }
                }
            }

            Napier.i("Maximum recording duration reached (${cap.reason})")
            // Only caps that don't allow overrunning post a plan limit notice.
            if (!cap.allowsOverrun()) {
                // Minutes come from integer division, so a cap of 3630 seconds is reported as 60.
                planLimitNotices.post(
                    PlanLimitNotice(
                        cap.reason,
                        cap.seconds / 60,
                        MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60,
                        "recording",
                    ),
                )
            }
            // Runs once timer reaches hardStop and the current sheet visibility is passed along.
            saveRecording(currentState.showRecordingBottomSheet)
        }
    }
}
