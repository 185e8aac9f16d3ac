/*
 * Shows the winback offer screen in a fixed-size modal dialog and passes the purchase, dismiss and
 * loading inputs straight through.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.peldedex.zentetro.presentation.ui.features.paywall.model.WinbackOfferDetails
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

@Composable
fun DesktopWinbackOfferDialog(
    winbackOfferDetail: WinbackOfferDetails,
    loading: Boolean,
    onPurchase: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        // The theme is reapplied with darkTheme taken from LocalAppTheme, so the surface colors
        // and shapes below follow the app's theme setting.
        ZenteTroTheme(darkTheme = LocalAppTheme.current) {
            Surface(
                modifier = Modifier.size(width = 480.dp, height = 600.dp),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.background
            ) {
                // The same onDismiss handles dismissal requests from the dialog and the screen's
                // own dismiss action.
                WinbackOfferScreen(onPurchase, onDismiss, winbackOfferDetail, loading = loading)
            }
        }
    }
}
