/*
 * Recomputes whether meeting audio counts as enabled whenever the preferred secondary source id
 * changes, combining it with the fixed list of sources given at construction and the current
 * screen recording permission.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.platform.record.resolveSecondaryAudioSource
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelObserveMeetingAudioClosure1x5(
    private val viewModel: SettingsViewModel,
    private val sources: List<AudioInputSource>
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Permission is checked on every emission, so a grant made after collection started is
        // seen at the next value.
        val screenRecordingGranted =
            viewModel.permissionsService.checkPermission(Permission.SCREEN_RECORDING) == PermissionState.GRANTED
        // Only a resolved source of system_audio marks meeting audio enabled; any other result
        // leaves it false.
        val enabled = resolveSecondaryAudioSource(
            value,
            sources,
            screenRecordingGranted
        ) == "system_audio"
        viewModel.setState { copy(meetingAudioEnabled = enabled) }
    }
}
