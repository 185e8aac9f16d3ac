package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.awt.Desktop
import java.net.URI

/**
 * Shows the page [url] (terms, privacy policy, support) titled [title]. Desktop has no embedded
 * web view, so the page opens in the system browser and this screen leaves the stack at once.
 */
data class WebViewScreen(
    val title: String,
    val url: String,
) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Keyed on url, so the browser opens once per page rather than on every recomposition.
        DisposableEffect(url) {
            // As in the desktop paywall: an unsupported Desktop or a malformed URL opens nothing.
            runCatching { Desktop.getDesktop().browse(URI(url)) }
            // The screen pops whether or not the page opened, so the user never stays on an empty
            // screen.
            navigator.pop()
            WebViewScreenContentLambdaInlinedOnDisposeClosure0x1x0x0x0x0x1()
        }
    }
}
