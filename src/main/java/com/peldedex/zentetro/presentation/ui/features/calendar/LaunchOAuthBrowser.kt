package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.ui.platform.UriHandler
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.platform.providerauth.InAppAuthResult
import com.peldedex.zentetro.platform.providerauth.openInAppAuthSession
import io.github.aakira.napier.Napier

// Launch the in-app authorize session and feed its callback URL back in as a deeplink.
// If the session is not supported, open the authorize URL in the system browser instead;
// a failure to open it is only logged.
internal suspend fun launchOAuthBrowser(
    effect: CalendarContract.Effect,
    uriHandler: UriHandler,
    deeplinkHelper: AppDeeplinkHelper,
) {
    // Throws ClassCastException for any effect other than LaunchOAuthBrowser, so callers must pass
    // only that case.
    val url = (effect as CalendarContract.Effect.LaunchOAuthBrowser).url
    when (val result = openInAppAuthSession(url, "parrotnotes")) {
        // The system browser gets no callback wiring here, so its return has to arrive through the
        // normal deeplink path.
        InAppAuthResult.NotSupported -> try {
            uriHandler.openUri(url)
        } catch (t: Throwable) {
            Napier.e("Failed to open calendar authorize URL", t)
        }
        is InAppAuthResult.Finished -> result.callbackUrl?.let { deeplinkHelper.updateDeeplinkUri(it) }
    }
}
