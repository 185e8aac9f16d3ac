/*
 * Fetches the newest desktop release record for a platform from a Supabase Postgrest table.
 * getLatestRelease builds a filtered, sorted, single-row query and decodes the reply into
 * DesktopReleaseRow, and any exception becomes a logged null.
 */
package com.peldedex.zentetro.data.remote

import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class DesktopReleasesApi(private val supabase: SupabaseClient) {

    suspend fun getLatestRelease(platform: String = "macos"): DesktopReleaseRow? = try {
        supabase.postgrest["desktop_releases"]
            .select {
                filter { eq("platform", platform) }
                // Descending version_code with limit 1 keeps the highest code, so rows with codes
                // 41 and 42 give 42; the version strings are never compared.
                order("version_code", order = Order.DESCENDING)
                limit(1)
            }
            .decodeList<DesktopReleaseRow>().firstOrNull()
    } catch (e: Exception) {
        // A failed request or decode returns null, just as when no row matches the platform, so
        // callers cannot tell the two apart.
        Napier.e("DesktopReleasesApi: getLatestRelease failed", e)
        null
    }

    /**
     * Keys with defaults may be missing from the response; if id, version, version_code, platform
     * or s3_url is missing, decoding throws and getLatestRelease returns null.
     */
    @Serializable
    data class DesktopReleaseRow(
        @SerialName("id") val id: Long,
        @SerialName("version") val version: String,
        @SerialName("version_code") val versionCode: Int,
        @SerialName("platform") val platform: String,
        @SerialName("s3_url") val s3Url: String,
        @SerialName("file_size_bytes") val fileSizeBytes: Long? = null,
        @SerialName("sha256_checksum") val sha256Checksum: String? = null,
        @SerialName("release_notes") val releaseNotes: String? = null,
        @SerialName("is_mandatory") val isMandatory: Boolean = false,
        @SerialName("min_supported_version_code") val minSupportedVersionCode: Int? = null
    )
}
