/*
 * A serializable user record with one required ID and two optional strings, stored under
 * snake_case JSON keys.
 */
package com.peldedex.zentetro.domain.model.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing fcm_token or app_language becomes null, while a missing user_id makes
 * decoding fail.
 */
@Serializable
data class UserProfile(
    @SerialName("user_id")   val userId: String,
    @SerialName("fcm_token") val fcmToken: String? = null,
    @SerialName("app_language") val appLanguage: String? = null,
)
