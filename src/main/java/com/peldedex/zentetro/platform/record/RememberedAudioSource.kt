package com.peldedex.zentetro.platform.record

/**
 * Resolves the primary mic the pre-dialog should use. The remembered source is returned only if it
 * is still available and is neither the default source nor system audio.
 */
internal fun resolvePrimaryAudioSource(saved: String?, available: List<AudioInputSource>): String? =
    available.firstOrNull { it.id == saved && !it.isDefault && !it.isSystemAudio }?.id

/**
 * Resolves whether secondary system/session audio is default-on or a remembered opt-out. A null
 * here means record primary microphone audio only — including the "None" secondary-source choice.
 */
internal fun resolveSecondaryAudioSource(
    saved: String?,
    available: List<AudioInputSource>,
    screenRecordingGranted: Boolean,
): String? {
    val systemAudio = available.firstOrNull { it.isSystemAudio }
    return when (saved) {
        // Null means no remembered choice, so system audio is on by default, but only with
        // screen-recording permission.
        null -> systemAudio?.takeIf { screenRecordingGranted }?.id
        "" -> null
        else -> available.firstOrNull { it.id == saved && it.isSystemAudio }?.id
    }
}
