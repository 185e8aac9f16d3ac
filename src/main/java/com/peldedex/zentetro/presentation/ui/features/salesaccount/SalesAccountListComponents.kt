package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.sales_account_list_empty
import zentetro.composeapp.generated.resources.sales_account_list_no_match
import zentetro.composeapp.generated.resources.sales_account_new
import zentetro.composeapp.generated.resources.sales_account_search_hint
import zentetro.composeapp.generated.resources.settings_sales_accounts

/** The account list's top bar with a back arrow. */
@Composable
internal fun SalesAccountListTopBar() {
    ZenteTroTopAppBar(
        hasBackNavigation = true,
        title = { Text(stringResource(Res.string.settings_sales_accounts)) },
    )
}

/** The icon inside the list's "new account" button. */
@Composable
internal fun SalesAccountListFabIcon() {
    // The icon is the button's only content, so its description is what screen readers announce
    // for it.
    Icon(Icons.Default.Add, contentDescription = stringResource(Res.string.sales_account_new))
}

/**
 * Search field over the accounts in [state], then one row per account; a tap on a row passes the
 * account's id to [onAccountClick].
 */
@Composable
internal fun SalesAccountListContent(
    state: SalesAccountListContract.State,
    onQueryChange: (String) -> Unit,
    onAccountClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxSize()) {
        OutlinedTextField(
            value = state.query,
            onValueChange = onQueryChange,
            placeholder = { Text(stringResource(Res.string.sales_account_search_hint)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        )
        // The spinner shows only while nothing is listed yet; a reload keeps the previous rows.
        when {
            // Loading with an empty list is the only case that shows the spinner; an empty list
            // after loading falls through to the text below.
            state.isLoading && state.accounts.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                AppCircularProgressIndicator()
            }
            // An error message takes precedence over both empty texts. Otherwise, a blank query
            // means there are no accounts, and a non-blank one means nothing matched.
            state.accounts.isEmpty() -> Text(
                text = state.errorMessage ?: stringResource(
                    if (state.query.isBlank()) Res.string.sales_account_list_empty
                    else Res.string.sales_account_list_no_match,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp),
            )
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by account id, so they keep their identity as the list is
                // filtered. Ids must be unique, because LazyColumn rejects duplicate keys.
                itemsIndexed(state.accounts, key = { _, account -> account.id }) { index, account ->
                    SalesAccountListRow(account, onClick = { onAccountClick(account.id) })
                    // Dividers go only between rows, so none is drawn under the last one.
                    if (index < state.accounts.lastIndex) SectionDivider()
                }
            }
        }
    }
}

/** One account: its name, with its domain and industry below when set. */
@Composable
private fun SalesAccountListRow(account: SalesAccount, onClick: () -> Unit) {
    // Nulls and blanks are both dropped, e.g. a domain with a blank industry shows just the
    // domain. Two values are joined with " · ".
    val details = listOfNotNull(account.domain, account.industry).filter { it.isNotBlank() }
    ListItem(
        headlineContent = { Text(account.name) },
        supportingContent = if (details.isEmpty()) null else {
            { Text(details.joinToString(" · ")) }
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
