/*
 * Desktop entry points that list input sources from DesktopAudioDeviceManager and pass source
 * choices to the recording manager.
 */
package com.peldedex.zentetro.platform.record

fun getAvailableAudioInputSources(): List<AudioInputSource> =
    DesktopAudioDeviceManager.getAvailableInputSources()

/**
 * A null sourceId is forwarded as is.
 */
fun configureSecondaryAudioSource(manager: AudioRecordingManager, sourceId: String?) =
    manager.setSecondarySource(sourceId)

fun configurePrimaryAudioSource(manager: AudioRecordingManager, sourceId: String?) =
    manager.setPrimarySource(sourceId)
