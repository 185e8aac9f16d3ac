/*
 * Fills a shared permission bottom sheet with notification-specific content. Title, subtitle,
 * description and button label are chosen from the running platform and from whether guided
 * recording has been shown. Click handlers pass straight through. The permission state only
 * decides whether the sheet is told the permission was denied permanently, and a screen-view event
 * is reported alongside the sheet.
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
import zentetro.composeapp.generated.resources.ic_notification_permission
import zentetro.composeapp.generated.resources.notification_sheet_desc_android
import zentetro.composeapp.generated.resources.notification_sheet_desc_android_guided
import zentetro.composeapp.generated.resources.notification_sheet_desc_ios
import zentetro.composeapp.generated.resources.notification_sheet_desc_ios_guided
import zentetro.composeapp.generated.resources.notification_sheet_subtitle_android_guided
import zentetro.composeapp.generated.resources.notification_sheet_subtitle_ios_guided
import zentetro.composeapp.generated.resources.notification_sheet_title_android
import zentetro.composeapp.generated.resources.notification_sheet_title_android_guided
import zentetro.composeapp.generated.resources.notification_sheet_title_ios
import zentetro.composeapp.generated.resources.notification_sheet_title_ios_guided
import org.jetbrains.compose.resources.stringResource

/**
 * The text variants come from two flags, iOS or not and guidedRecordingShown, and the "guided"
 * strings are used when guidedRecordingShown is false. Leaving notificationPermissionState null
 * gives the same result as any state other than DENIED, so isPermissionDeniedPermanently is false.
 */
@Composable
fun NotificationPermissionBottomSheetContent(
    onGrantClick: () -> Unit,
    openSettings: () -> Unit,
    guidedRecordingShown: Boolean,
    notificationPermissionState: PermissionState? = null
) {

    // Any OS other than IOS gets the Android strings. The button label depends only on this flag:
    // continue on iOS, grant permission everywhere else.
    val isIOS = getPlatform().os == AppPlatform.IOS

    PermissionBottomSheetContent(
        icon = Res.drawable.ic_notification_permission,
        title = stringResource(
            resource = when {
                isIOS && !guidedRecordingShown -> Res.string.notification_sheet_title_ios_guided
                isIOS && guidedRecordingShown -> Res.string.notification_sheet_title_ios
                !isIOS && !guidedRecordingShown -> Res.string.notification_sheet_title_android_guided
                else -> Res.string.notification_sheet_title_android
            }
        ),
        subtitle = when {
            // Only the two guided cases get a subtitle. For example, iOS with guidedRecordingShown
            // true falls to the null branch, and the elvis turns it into an empty string before it
            // is passed.
            isIOS && !guidedRecordingShown -> stringResource(Res.string.notification_sheet_subtitle_ios_guided)
            !isIOS && !guidedRecordingShown -> stringResource(Res.string.notification_sheet_subtitle_android_guided)
            else -> null
        } ?: "",
        description = stringResource(
            resource = when {
                isIOS && !guidedRecordingShown -> Res.string.notification_sheet_desc_ios_guided
                isIOS && guidedRecordingShown -> Res.string.notification_sheet_desc_ios
                !isIOS && !guidedRecordingShown -> Res.string.notification_sheet_desc_android_guided
                else -> Res.string.notification_sheet_desc_android
            }
        ),
        primaryButtonText = stringResource(
            resource = if (isIOS) Res.string.continue_string else Res.string.grant_permission
        ),
        onGrantClick = onGrantClick,
        openSettings = openSettings,
        isPermissionDeniedPermanently = notificationPermissionState == PermissionState.DENIED,
    )

    // Called unconditionally after the sheet, with one fixed screen name for every platform and
    // flag combination.
    TrackScreenViewEvent(
        screenName = "NotificationPermissionBottomSheetContent"
    )
}
