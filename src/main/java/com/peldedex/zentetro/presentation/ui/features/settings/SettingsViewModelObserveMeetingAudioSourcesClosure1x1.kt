/*
 * Supplies the platform's available audio input sources as a suspend function of a coroutine
 * scope; the scope is not consulted, and every call runs the lookup again.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.platform.record.getAvailableAudioInputSources
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelObserveMeetingAudioSourcesClosure1x1 :
    suspend (CoroutineScope) -> List<AudioInputSource> {
    override suspend fun invoke(scope: CoroutineScope): List<AudioInputSource> {
        return getAvailableAudioInputSources()
    }
}
