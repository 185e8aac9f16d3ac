/*
 * Shows a form for creating or editing a sales account and turns every user action into an event
 * for a view model. Content gets the view model, collects its state and passes it to the stateless
 * SalesAccountEditContent, together with a delete confirmation dialog. The form holds no data of
 * its own: field text, loading, error and progress flags all come from the collected state, so
 * each keystroke goes through the view model before the screen redraws. Deleting takes two steps:
 * the form button sends OnDeleteClick, and the dialog sends OnConfirmDelete or
 * OnDismissDeleteDialog.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import org.koin.core.parameter.parametersOf
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.sales_account_delete_button
import zentetro.composeapp.generated.resources.sales_account_deleting
import zentetro.composeapp.generated.resources.sales_account_domain_hint
import zentetro.composeapp.generated.resources.sales_account_domain_label
import zentetro.composeapp.generated.resources.sales_account_industry_label
import zentetro.composeapp.generated.resources.sales_account_name_label
import zentetro.composeapp.generated.resources.sales_account_notes_label
import zentetro.composeapp.generated.resources.sales_account_saving
import zentetro.composeapp.generated.resources.save

import org.jetbrains.compose.resources.stringResource

/**
 * Edits the account [accountId], or creates a new one when it is null; the id goes to the view
 * model as an optional Koin parameter.
 */
data class SalesAccountEditScreen(val accountId: String? = null) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.current
        // koinScreenModel ties the view model to this Screen's lifetime, so recomposition reuses
        // the same instance; the parameter lambda is used when it is first created.
        val vm = koinScreenModel<SalesAccountEditViewModel> { parametersOf(accountId) }
        // Each new value emitted by uiState recomposes the screen, which keeps the form, the
        // buttons and the dialog in step with the view model.
        val state by vm.uiState.collectAsState()
        // remember keeps one host across recompositions, so the host given to the effect is the
        // same one the Scaffold shows.
        val snackbarHostState = remember { SnackbarHostState() }
        // Because the key is Unit, this block starts once when the screen enters composition and
        // is never restarted by recomposition; its coroutine is cancelled when the screen leaves.
        LaunchedEffect(Unit, SalesAccountEditScreenContentClosure1x1(vm, navigator, snackbarHostState))

        ZenteTroTheme(LocalAppTheme.current) {
            // innerPadding is forwarded to the form so its content stays clear of the Scaffold's
            // reserved areas.
            Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { innerPadding ->
                SalesAccountEditContent(
                    state = state,
                    onNameChange = { vm.setEvent(SalesAccountEditContract.Event.OnNameChange(it)) },
                    onDomainChange = { vm.setEvent(SalesAccountEditContract.Event.OnDomainChange(it)) },
                    onIndustryChange = { vm.setEvent(SalesAccountEditContract.Event.OnIndustryChange(it)) },
                    onNotesChange = { vm.setEvent(SalesAccountEditContract.Event.OnNotesChange(it)) },
                    onSubmit = { vm.setEvent(SalesAccountEditContract.Event.OnSubmit) },
                    onDelete = { vm.setEvent(SalesAccountEditContract.Event.OnDeleteClick) },
                    modifier = Modifier.padding(innerPadding),
                )
            }
            // Deletion runs only once this dialog is confirmed.
            if (state.showDeleteDialog) {
                // Tapping outside the dialog or pressing back sends the same event as Cancel; the
                // dialog only disappears once the view model clears showDeleteDialog.
                AlertDialog(
                    onDismissRequest = { vm.setEvent(SalesAccountEditContract.Event.OnDismissDeleteDialog) },
                    title = { Text(stringResource(Res.string.sales_account_delete_button)) },
                    confirmButton = {
                        TextButton(onClick = { vm.setEvent(SalesAccountEditContract.Event.OnConfirmDelete) }) {
                            Text(stringResource(Res.string.delete))
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { vm.setEvent(SalesAccountEditContract.Event.OnDismissDeleteDialog) }) {
                            Text(stringResource(Res.string.cancel))
                        }
                    },
                )
            }
        }
    }
}

/**
 * 販売先アカウント編集 / 新規登録フォーム。`state.accountId != null` なら編集、
 * `null` なら新規となる。
 */
@Composable
private fun SalesAccountEditContent(
    state: SalesAccountEditContract.State,
    onNameChange: (String) -> Unit,
    onDomainChange: (String) -> Unit,
    onIndustryChange: (String) -> Unit,
    onNotesChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding comes after verticalScroll, so it scrolls with the content; the 12dp spacing
    // applies between every child, including the spacers below.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The spinner appears above the fields, but the fields stay visible and editable while
        // loading.
        if (state.isLoading) {
            AppCircularProgressIndicator()
        }

        // 入力値をリプレイ録画マスクで隠す。
        OutlinedTextField(
            value = state.name,
            onValueChange = onNameChange,
            label = { Text(stringResource(Res.string.sales_account_name_label)) },
            singleLine = true,
            isError = state.name.isNotBlank() && state.name.trim().length < 2,
            modifier = Modifier.fillMaxWidth().replayMask(),
        )
        // Unlike the name field, which turns red only for non-blank text under two characters
        // after trimming (" a " becomes "a", length 1), the domain field has no error state and
        // shows a fixed hint instead.
        OutlinedTextField(
            value = state.domain,
            onValueChange = onDomainChange,
            label = { Text(stringResource(Res.string.sales_account_domain_label)) },
            singleLine = true,
            supportingText = { Text(stringResource(Res.string.sales_account_domain_hint)) },
            modifier = Modifier.fillMaxWidth().replayMask(),
        )
        OutlinedTextField(
            value = state.industry,
            onValueChange = onIndustryChange,
            label = { Text(stringResource(Res.string.sales_account_industry_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().replayMask(),
        )
        // Notes opens at four lines tall and may wrap over more, unlike the single-line fields
        // above.
        OutlinedTextField(
            value = state.notes,
            onValueChange = onNotesChange,
            label = { Text(stringResource(Res.string.sales_account_notes_label)) },
            minLines = 4,
            singleLine = false,
            modifier = Modifier.fillMaxWidth().replayMask(),
        )

        // Shown only when the state carries a message; the text is displayed exactly as the view
        // model supplies it.
        state.errorMessage?.let { message ->
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Combined with the column's 12dp spacing on both sides, this leaves a 32dp gap (12 + 8 +
        // 12) above the save button.
        Spacer(modifier = Modifier.height(8.dp))
        // Saving needs canSubmit and no save or delete in progress, which blocks a second submit
        // and a save during a delete.
        Button(
            onClick = onSubmit,
            enabled = state.canSubmit && !state.isSubmitting && !state.isDeleting,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label switches to the saving text for as long as isSubmitting is true.
            Text(
                if (state.isSubmitting) {
                    stringResource(Res.string.sales_account_saving)
                } else {
                    stringResource(Res.string.save)
                },
            )
        }

        // 既存アカウントの編集時のみ削除ボタンを表示する。
        if (state.accountId != null) {
            Spacer(modifier = Modifier.height(8.dp))
            // This button only asks for the dialog. It is disabled during a save or a delete so
            // the two never overlap, and it uses the error color to mark it as destructive.
            OutlinedButton(
                onClick = onDelete,
                enabled = !state.isSubmitting && !state.isDeleting,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
            ) {
                // The label shows the deleting text while isDeleting is true.
                Text(
                    if (state.isDeleting) {
                        stringResource(Res.string.sales_account_deleting)
                    } else {
                        stringResource(Res.string.sales_account_delete_button)
                    },
                )
            }
        }
    }
}
