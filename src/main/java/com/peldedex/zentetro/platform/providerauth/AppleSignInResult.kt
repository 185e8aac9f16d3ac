/*
 * Sealed set of Apple sign-in outcomes: success with data, error with optional exception, user
 * closing it, or network failure.
 */
package com.peldedex.zentetro.platform.providerauth

sealed interface AppleSignInResult {
    data class Success(val data: AppleSignInData) : AppleSignInResult
    data class Error(val message: String, val exception: Exception? = null) : AppleSignInResult
    data object ClosedByUser : AppleSignInResult
    data class NetworkError(val message: String) : AppleSignInResult
}
