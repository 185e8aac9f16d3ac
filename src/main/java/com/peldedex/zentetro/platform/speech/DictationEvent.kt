package com.peldedex.zentetro.platform.speech

/** A streamed event from a [DictationEngine]. */
sealed interface DictationEvent {
    /** Recognized text; [isFinal] is true once the engine has committed it. */
    data class Text(val text: String, val isFinal: Boolean) : DictationEvent

    /** Live microphone input [level], clamped to 0..1 by the controller. */
    data class Level(val level: Float) : DictationEvent

    /** The attempt failed with [reason]. */
    data class Failed(val reason: DictationFailure) : DictationEvent
}
