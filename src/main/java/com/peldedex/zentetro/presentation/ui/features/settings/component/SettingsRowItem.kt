package com.peldedex.zentetro.presentation.ui.features.settings.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.presentation.ui.features.account.AccountRowItem

/** A settings-style row inside a section card: icon and title; the whole row is the tap target. */
@Composable
fun SettingsRowItem(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
) {
    // This delegates to AccountRowItem so settings rows match account rows.
    AccountRowItem(icon = icon, title = title, onClick = onClick)
}
