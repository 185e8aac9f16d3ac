package com.peldedex.zentetro.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Remote configuration entry: a named config value with an optional description.
 */
@Serializable
data class AppRemoteConfig(
    val id: Int,
    @SerialName("config_name")
    val configName: String,
    @SerialName("config_value")
    val configValue: String?,
    val description: String?
)
