package com.peldedex.zentetro.platform.providerauth

/**
 * Scheme of the provider OAuth sign-in redirect.
 */
const val SIGN_IN_CALLBACK_SCHEME = "login-callback"

/**
 * Scheme of the app's own callback redirect, distinct from [SIGN_IN_CALLBACK_SCHEME].
 */
const val APP_CALLBACK_SCHEME = "parrotnotes"
