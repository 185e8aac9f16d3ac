package com.peldedex.zentetro.platform.record

/**
 * Available audio input source.
 *
 * @param id Stable identifier used for matching (mixer name or “default”).
 * @param name Human-readable display name.
 * @param isDefault True when this is the system default input.
 * @param isSystemAudio True for the pseudo-source that captures system audio.
 */
data class AudioInputSource(
    val id: String,
    val name: String,
    val isDefault: Boolean = false,
    val isSystemAudio: Boolean = false,
) {
    companion object {
        /**
         * Id for the system-audio pseudo-source, used in place of a mixer name so it can be
         * matched like any other source id.
         */
        const val SYSTEM_AUDIO_ID = "system_audio"
    }
}
