package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `favourite_insight_types`; [id] and [createdAt] are filled by the database. */
@Serializable
data class FavouriteInsightRemote(
    val id: Long? = null,
    @SerialName("user_id") val userId: String,
    @SerialName("insight_type") val insightType: String,
    @SerialName("created_at") val createdAt: String? = null,
)
