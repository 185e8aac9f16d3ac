package com.peldedex.zentetro.presentation.ui.features.record

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.utils.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class RecordViewModel(
    val audioRecordingManager: AudioRecordingManager,
    val preferencesRepository: UserPreferencesRepository,
    private val zenteTroDatabase: ZenteTroDatabase,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    /** Marks the auto-delete prompt as shown and hides it. */

    private fun dismissAutoDeletePrompt() {
        // The shown flag is stored before the prompt hides, so it is hidden only after the write
        // returns.
        screenModelScope.launch {
            preferencesRepository.setAutoDeletePromptShown()
            setState { copy(isShowingAutoDeletePrompt = false) }
        }
    }

    /**
     * Observe audio amplitude from the recording manager.
     */

    private fun observeAudioAmplitude() {
        screenModelScope.launch {
            // This collect suspends for as long as the scope lives, so it runs in its own launch.
            audioRecordingManager.audioAmplitude.collect { amplitude ->
                setState { copy(normalizedAmplitude = amplitude) }
            }
        }
    }

    /**
     * Observe the active meeting recording context.
     */

    private fun observeMeetingRecordingContext() {
        screenModelScope.launch {
            meetingRecordingContextProvider.context.collect { meetingContext ->
                setState { copy(meetingContext = meetingContext) }
            }
        }
    }

    /**
     * Observe the recording usage counter from SQLDelight database via flow.
     * Updates usageUsed, usageLimit, and remainingMinutes based on the used minutes and tier limit.
     */

    private fun observeRecordingDurationInfo() {
        // The query re-emits whenever the counter table changes. With no row, used counts as 0.0.
        // Collection stops when screenModelScope is cancelled.
        zenteTroDatabase.usageCounterQueries
            .getUsageCounter(UsageCounterType.RECORDING_MINUTES.key)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .onEach { counter ->
                val used = counter?.used ?: 0.0
                // A missing row, a null limit or a limit of zero or below all fall back to
                // FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES, so the limit shown is always
                // positive.
                val tierLimit = counter?.tierLimit?.takeIf { it > 0.0 }
                    ?: FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES
                // Clamped so overuse never shows negative time: limit 30 with 42 used gives 0,
                // while 12.5 used gives 17.5.
                val remainingMinutes = (tierLimit - used).coerceAtLeast(0.0)
                Napier.d("Recording usage (period): $used / $tierLimit minutes, remaining: $remainingMinutes")
                setState {
                    copy(
                        usageUsed = used,
                        usageLimit = tierLimit,
                        remainingMinutes = remainingMinutes
                    )
                }
            }.launchIn(screenModelScope)
    }

}
