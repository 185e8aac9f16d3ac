package com.peldedex.zentetro.platform.speech

/** Why a [DictationEvent.Failed] attempt ended. */
enum class DictationFailure {
    /** Microphone or speech-recognition permission was denied. */
    PermissionDenied,

    /** Speech recognition is unavailable on this device. */
    Unavailable,

    /** Nothing was heard within the no-speech window. */
    NoSpeech,

    /** Any other recognizer error. */
    Other,
}
