package com.peldedex.zentetro.presentation.ui.features.salesaccount.component

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion

/**
 * One entry of the account picker: the account's name, its domain below when set, and a check
 * mark when [isSelected]; a tap calls [onClick].
 */
@Composable
internal fun AccountRow(acc: AccountSuggestion, isSelected: Boolean, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(acc.name) },
        supportingContent = acc.domain?.takeIf { it.isNotBlank() }?.let { domain -> { Text(domain) } },
        trailingContent = if (isSelected) {
            { Icon(Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
        } else {
            // Unselected rows get no trailing slot, so the check mark takes no space.
            null
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
