package com.peldedex.zentetro.platform.speech

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives one talk-to-draft session: it collects an engine's [DictationEvent]s,
 * exposes [state], and resolves to at most one outcome — the spoken text (or
 * `null` if nothing was captured) via [onResult].
 *
 * Recognition ends:
 *  - **Automatically** when the engine reports a final result, or after
 *    [silenceAfterSpeechMs] without a new non-blank partial result.
 *  - **Manually** via [done], or discarded via [cancel].
 *  - **Failing** if an engine error occurs ([DictationFailure]), or if nothing
 *    is heard within [noSpeechTimeoutMs].
 *
 * All work runs on [scope].
 */
class DictationController(
    private val engine: DictationEngine,
    private val scope: CoroutineScope,
    private val onResult: (String?) -> Unit,
    private val silenceAfterSpeechMs: Long = 2_000,
    private val noSpeechTimeoutMs: Long = 8_000,
    private val finishTimeoutMs: Long = 1_500,
) {
    private val _state = MutableStateFlow(DictationState())
    val state: StateFlow<DictationState> = _state.asStateFlow()

    private var listenJob: Job? = null
    private var timerJob: Job? = null
    /**
     * Guards onResult so it runs at most once, whichever comes first: final text, engine end, a
     * timer, or cancel.
     */
    private var delivered = false

    /** Begin listening for [languageTag]. Only the first call has effect. */
    fun start(languageTag: String) {
        // A controller runs one session only, so later calls are ignored, including any call after
        // delivery.
        if (listenJob != null || delivered) return
        // There is only one timer slot, so the first non-blank partial replaces this no-speech
        // timeout with the silence timer.
        after(noSpeechTimeoutMs) { fail(DictationFailure.NoSpeech) }
        listenJob = scope.launch {
            engine.listen(languageTag).collect { event ->
                when (event) {
                    is DictationEvent.Text -> onText(event)
                    is DictationEvent.Level ->
                        _state.update { it.copy(level = event.level.coerceIn(0f, 1f)) }
                    is DictationEvent.Failed -> fail(event.reason)
                }
            }
            // Engine ended on its own: deliver whatever was heard (or null if nothing).
            deliver(_state.value.text)
        }
    }

    /** End the session now and deliver what's been heard so far. */
    fun done() {
        val s = _state.value
        // After a failure or a started finish, done() does nothing, so the failure state stays
        // visible and no second finish timer is armed.
        if (delivered || s.failure != null || s.finishing) return
        _state.update { it.copy(finishing = true) }
        engine.finish()
        // Safety net in case the engine never calls back after finish().
        after(finishTimeoutMs) { deliver(_state.value.text) }
    }

    /** Cancel recording entirely and discard the transcript. */
    fun cancel() = deliver(null)

    private fun onText(event: DictationEvent.Text) {
        _state.update { it.copy(text = event.text) }
        if (event.isFinal) {
            deliver(event.text)
        } else if (event.text.isNotBlank() && !_state.value.finishing) {
            // Slide the pause timer so it only fires after real silence.
            after(silenceAfterSpeechMs) { done() }
        }
    }

    private fun fail(reason: DictationFailure) {
        if (delivered) return
        _state.update { it.copy(failure = reason, level = 0f) }
        stop() // quiet the mic/recognizer but let the UI show the error
    }

    private fun deliver(text: String?) {
        if (delivered) return
        delivered = true
        stop()
        // Surrounding whitespace is trimmed and a blank transcript becomes null, so "  hi " gives
        // "hi" and "  " gives null.
        onResult(text?.trim()?.ifBlank { null })
    }

    private fun stop() {
        timerJob?.cancel()
        listenJob?.cancel()
    }

    /**
     * Scheduling a new action cancels the pending one, so the no-speech, silence and finish timers
     * never overlap.
     */
    private fun after(ms: Long, action: () -> Unit) {
        timerJob?.cancel()
        timerJob = scope.launch {
            delay(ms)
            action()
        }
    }
}
