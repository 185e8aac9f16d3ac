package com.peldedex.zentetro.platform.providerauth

import io.github.jan.supabase.auth.AuthConfig

/**
 * Desktop has no in-app auth session; always reports [InAppAuthResult.NotSupported].
 */
suspend fun openInAppAuthSession(url: String, callbackScheme: String): InAppAuthResult =
    InAppAuthResult.NotSupported

/**
 * Desktop never calls onCallback, since no redirect is intercepted here.
 */
fun AuthConfig.installPlatformUrlLauncher(onCallback: (String) -> Unit) {
    // Nothing to install here on desktop.
}
