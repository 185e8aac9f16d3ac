/*
 * Shows the record-audio permission sheet by picking text resources and handing them to
 * PermissionBottomSheetContent, then reporting a screen view. Whether guided recording was shown
 * decides the title, subtitle and description. The platform decides only the button label.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.continue_string
import zentetro.composeapp.generated.resources.grant_permission
import zentetro.composeapp.generated.resources.ic_record_audio_permission
import zentetro.composeapp.generated.resources.record_audio_sheet_desc
import zentetro.composeapp.generated.resources.record_audio_sheet_desc_guided
import zentetro.composeapp.generated.resources.record_audio_sheet_subtitle_guided
import zentetro.composeapp.generated.resources.record_audio_sheet_title
import zentetro.composeapp.generated.resources.record_audio_sheet_title_guided
import org.jetbrains.compose.resources.stringResource

@Composable
fun RecordAudioPermissionBottomSheetContent(
    guidedRecordingShown: Boolean,
    onGrantClick: () -> Unit,
    openSettings: () -> Unit,
    recordAudioPermissionState: PermissionState? = null,
) {
    val isIos = getPlatform().os == AppPlatform.IOS

    // The guided texts are used when guidedRecordingShown is false. A true value selects the plain
    // title and description.
    val title = if (!guidedRecordingShown) Res.string.record_audio_sheet_title_guided
    else Res.string.record_audio_sheet_title
    // Only the guided variant has a subtitle. The null here becomes an empty string when it is
    // passed on below.
    val subtitle = if (!guidedRecordingShown) {
        Res.string.record_audio_sheet_subtitle_guided
    } else null
    val description = if (!guidedRecordingShown) Res.string.record_audio_sheet_desc_guided
    else Res.string.record_audio_sheet_desc
    val primaryButtonText = if (isIos) Res.string.continue_string else Res.string.grant_permission

    // Only PermissionState.DENIED marks the denial as permanent. Null, the default, and any other
    // state pass false.
    PermissionBottomSheetContent(
        icon = Res.drawable.ic_record_audio_permission,
        title = stringResource(title),
        subtitle = subtitle?.let { stringResource(it) }.orEmpty(),
        description = stringResource(description),
        primaryButtonText = stringResource(primaryButtonText),
        onGrantClick = onGrantClick,
        openSettings = openSettings,
        isPermissionDeniedPermanently = recordAudioPermissionState == PermissionState.DENIED
    )
    // The screen view is reported after the sheet content, with a fixed name, whichever text
    // variant was chosen.
    TrackScreenViewEvent(screenName = "RecordAudioPermissionBottomSheetContent")
}
