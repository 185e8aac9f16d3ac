package com.peldedex.zentetro.platform.record

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Signals whether finalizing a stopped recording is still in progress, so observers can
 * react while it runs and when it completes.
 */
class RecordingFinishSignal {
    /**
     * Both writers and readers must use this instance for the pending state to be shared.
     */
    companion object {
        // Single shared instance so writers and readers observe the same pending state.
        val shared = RecordingFinishSignal()
    }

    /**
     * Only the latest value is held, so two begins followed by one complete leave the state false.
     */
    private val _pending = MutableStateFlow(false)
    val pending: StateFlow<Boolean> = _pending.asStateFlow()

    /** Mark finalize as in-flight. */
    fun begin() { _pending.value = true }

    /** Mark finalize as done. */
    fun complete() { _pending.value = false }
}
