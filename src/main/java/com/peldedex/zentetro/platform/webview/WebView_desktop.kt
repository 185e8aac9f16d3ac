package com.peldedex.zentetro.platform.webview

import androidx.compose.runtime.Composable

/**
 * Desktop stub implementation - WebView is not available on Desktop.
 */
@Composable
fun ZenteTroWebView(
    htmlContent: String?,
    webUrl: String,
    isLoading: (Boolean) -> Unit,
    onUrlClicked: (String) -> Unit
) {
    // No-op on desktop
}
