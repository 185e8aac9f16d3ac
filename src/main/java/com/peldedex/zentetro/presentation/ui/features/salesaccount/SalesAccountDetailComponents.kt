package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.account
import zentetro.composeapp.generated.resources.edit
import zentetro.composeapp.generated.resources.record
import zentetro.composeapp.generated.resources.sales_account_domain_label
import zentetro.composeapp.generated.resources.sales_account_industry_label
import zentetro.composeapp.generated.resources.sales_account_notes_label

/**
 * Handles the detail view model's effects until the caller's coroutine is cancelled; a null
 * navigator or global view model skips its step.
 */
internal suspend fun launchSalesAccountDetailEffect(
    viewModel: SalesAccountDetailViewModel,
    navigator: Navigator?,
    globalViewModel: GlobalViewModel?,
    snackbarHostState: SnackbarHostState,
) {
    // collect only returns when the coroutine is cancelled. Effects are handled one at a time:
    // showSnackbar suspends until the snackbar is dismissed or times out, so any later effect
    // waits for it.
    viewModel.uiEffect.collect { effect ->
        when (effect) {
            is SalesAccountDetailContract.Effect.NavigateToEdit ->
                navigator?.push(SalesAccountEditScreen(effect.accountId))
            is SalesAccountDetailContract.Effect.StartRecordingForAccount -> {
                // The view model has already tagged the recording context with this account; the
                // global host opens the recording sheet on the root screen.
                globalViewModel?.setEvent(GlobalContract.Event.RequestOpenRecordingSheet)
                // The sheet is requested before popping, so the request is already pending when
                // the root screen shows. With a null global view model the pop still happens but
                // no sheet is asked for.
                navigator?.popUntilRoot()
            }
            is SalesAccountDetailContract.Effect.ShowSnack ->
                snackbarHostState.showSnackbar(effect.message)
        }
    }
}

/** The account detail's top bar with a back arrow. */
@Composable
internal fun SalesAccountDetailTopBar() {
    // The back arrow comes from hasBackNavigation; this bar has no actions of its own.
    ZenteTroTopAppBar(
        hasBackNavigation = true,
        title = { Text(stringResource(Res.string.account)) },
    )
}

/**
 * The account's name, domain, industry and notes, with buttons to edit it and to record a
 * meeting for it. [uiState] is the loaded account.
 */
@Composable
internal fun SalesAccountDetailContent(
    uiState: SalesAccount,
    onAddRecord: () -> Unit,
    onEditClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding is applied after verticalScroll, so it sits inside the scrolled content and scrolls
    // with it rather than staying fixed at the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = uiState.name,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.replayMask(),
        )
        // Each field hides itself when empty, so an account with only a name shows no bare labels.
        DetailField(Res.string.sales_account_domain_label, uiState.domain)
        DetailField(Res.string.sales_account_industry_label, uiState.industry)
        DetailField(Res.string.sales_account_notes_label, uiState.notes)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onAddRecord) {
                Icon(Icons.Default.Mic, contentDescription = null)
                Text(stringResource(Res.string.record), modifier = Modifier.padding(start = 8.dp))
            }
            OutlinedButton(onClick = onEditClicked) {
                Icon(Icons.Default.Edit, contentDescription = null)
                Text(stringResource(Res.string.edit), modifier = Modifier.padding(start = 8.dp))
            }
        }
    }
}

/** A labelled value; nothing is drawn when [value] is null or blank. */
@Composable
private fun DetailField(label: StringResource, value: String?) {
    // A blank value such as "  " counts as missing, just like null.
    if (value.isNullOrBlank()) return
    Column {
        Text(
            text = stringResource(label),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // value is non-null here: isNullOrBlank returning false lets Kotlin smart-cast it.
        Text(text = value, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.replayMask())
    }
}
