/*
 * Holds dictation text, a float level, an optional failure and a finishing flag, which default to
 * empty, zero, null and false.
 */
package com.peldedex.zentetro.platform.speech

data class DictationState(
    val text: String = "",
    val level: Float = 0f,
    val failure: DictationFailure? = null,
    val finishing: Boolean = false,
)
