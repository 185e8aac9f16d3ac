/*
 * Apple sign-in payload: a required ID token plus nullable nonce, email, full name and extra JSON.
 */
package com.peldedex.zentetro.platform.providerauth

import kotlinx.serialization.json.JsonObject

data class AppleSignInData(
    val idToken: String,
    val nonce: String?,
    val extraData: JsonObject?,
    val email: String?,
    val fullName: String?,
)
