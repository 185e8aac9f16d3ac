/*
 * Shows a bottom sheet in which the owner of a recording can switch its sharing with their
 * organisation on or off. When the sheet opens, and whenever the id changes, a LaunchedEffect runs
 * a loading closure on the IO dispatcher. That closure is handed the org id, shared and loading
 * state holders, and the sheet's body is chosen from those states. Flipping the switch launches a
 * second closure in the composition's scope. It gets both use cases, the target org and the state
 * holders for the shared flag, the error and the toggling flag. The toggling flag disables the
 * switch and blocks further taps until something sets it back to false.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.usecase.organization.ShareRecordingUseCase
import com.peldedex.zentetro.domain.usecase.organization.UnshareRecordingUseCase
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.ZenteTroSwitch
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet

import io.github.aakira.napier.Napier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_share_error_generic
import zentetro.composeapp.generated.resources.org_share_sheet_no_org_message
import zentetro.composeapp.generated.resources.org_share_sheet_not_owner_message
import zentetro.composeapp.generated.resources.org_share_sheet_title
import zentetro.composeapp.generated.resources.org_share_sheet_toggle_description
import zentetro.composeapp.generated.resources.org_share_sheet_toggle_label

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Bottom sheet for sharing a recording with the user's organisation.
 * The toggle state is loaded when the sheet opens.
 *
 * @param localRecordingId Local id of the recording to share
 * @param isCallerOwnerOfRecording True when the current user owns the recording
 * @param sheetState State of the sheet
 * @param onDismiss Called when the sheet is dismissed
 */
@Composable
fun ShareToTeamSheet(
    localRecordingId: Long?,
    isCallerOwnerOfRecording: Boolean,
    sheetState: SheetState,
    onDismiss: () -> Unit
) {
    val organizationRepository: OrganizationRepository = koinInject()
    val shareRecordingUseCase: ShareRecordingUseCase = koinInject()
    val unshareRecordingUseCase: UnshareRecordingUseCase = koinInject()

    // Coroutines launched in this scope are cancelled when the sheet leaves composition, so a
    // share call still in flight at dismissal does not outlive it.
    val scope = rememberCoroutineScope()

    // Each value is kept both as a MutableState object and as a delegated property. The objects
    // themselves, not their current values, go to the closures, so a write made on the IO thread
    // reaches this composition and triggers recomposition.
    val isLoadingOrgState = remember { mutableStateOf(true) }
    var isLoadingOrg by isLoadingOrgState
    val orgIdState = remember { mutableStateOf<String?>(null) }
    val orgId by orgIdState
    val isSharedState = remember { mutableStateOf(false) }
    val isShared by isSharedState
    val isTogglingState = remember { mutableStateOf(false) }
    var isToggling by isTogglingState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState

    // The message is resolved here during composition because stringResource is composable and
    // cannot be called inside the IO coroutine; the toggle closure gets the plain string.
    val genericErrorMsg = stringResource(Res.string.org_share_error_generic)

    // Loads the organisation and the initial shared state whenever localRecordingId changes.
    LaunchedEffect(localRecordingId) {
        // Loading is raised again on each new id, so the spinner replaces any stale toggle until
        // the new load finishes or fails.
        isLoadingOrg = true
        try {
            // The closure is the block that withContext runs on the IO dispatcher. Leaving the
            // loading state on success is left to that closure, since only the failure path below
            // clears it here.
            withContext(
                Dispatchers.IO,
                ShareToTeamSheetShareToTeamSheetClosure1x1x1(
                    organizationRepository,
                    orgIdState,
                    isSharedState,
                    isLoadingOrgState
                )
            )
        } catch (e: Exception) {
            // On failure only the spinner is cleared. orgId keeps whatever it held, so if it is
            // still null the no-organisation message is shown rather than an error.
            Napier.e("ShareToTeamSheet load failed", e)
            isLoadingOrg = false
        }
    }

    AppSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState
    ) {
        BlockOverlays("share_to_team_sheet")

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp)
        ) {
            Text(
                text = stringResource(Res.string.org_share_sheet_title),
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold)
            )
            Spacer(Modifier.height(16.dp))

            // A non-owner sees a static message instead of the toggle.
            when {
                // Branch order decides what wins. While loading, nothing else shows. A non-owner
                // sees the not-owner message even when they have no organisation. The toggle
                // appears only for an owner with a loaded org id and a non-null recording id.
                isLoadingOrg -> {
                    AppCircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }
                !isCallerOwnerOfRecording -> {
                    Text(
                        text = stringResource(Res.string.org_share_sheet_not_owner_message),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                orgId == null -> {
                    Text(
                        text = stringResource(Res.string.org_share_sheet_no_org_message),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // A missing recording id shows the same text as a missing organisation; the user
                // sees no separate message for it.
                localRecordingId == null -> {
                    Text(
                        text = stringResource(Res.string.org_share_sheet_no_org_message),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                else -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(Res.string.org_share_sheet_toggle_label),
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontWeight = FontWeight.Medium
                                )
                            )
                            Text(
                                text = stringResource(
                                    Res.string.org_share_sheet_toggle_description
                                ),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        // The switch shows isShared as it stands. This handler does not flip it
                        // optimistically, so the visible state changes only when the launched
                        // closure writes isSharedState.
                        ZenteTroSwitch(
                            checked = isShared,
                            onCheckedChange = { wantShared ->
                                if (isToggling) return@ZenteTroSwitch
                                val targetOrgId = orgId ?: return@ZenteTroSwitch
                                isToggling = true
                                errorMessage = null
                                // Shares or unshares the recording off the main thread.
                                scope.launch(
                                    Dispatchers.IO,
                                    block = ShareToTeamSheetShareToTeamSheetClosure2x1x1x2x1x1(
                                        wantShared,
                                        shareRecordingUseCase,
                                        localRecordingId,
                                        targetOrgId,
                                        unshareRecordingUseCase,
                                        isSharedState,
                                        genericErrorMsg,
                                        errorMessageState,
                                        isTogglingState
                                    )
                                )
                            },
                            enabled = !isToggling
                        )
                    }

                    // The error line lives inside the toggle branch, so it is visible only while
                    // the switch itself is shown.
                    errorMessage?.let { msg ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = msg,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // The bottom spacer is part of the column, so every branch ends with the same gap
            // above the sheet edge.
            Spacer(Modifier.height(24.dp))
        }
    }
}
