/*
 * Describes one update: version, download and store links, optional size, checksum and notes, and
 * a mandatory flag.
 */
package com.peldedex.zentetro.domain.repository.remote

data class UpdateInfo(
    val version: String,
    val versionCode: Int,
    val downloadUrl: String,
    val storeUrl: String? = null,
    val fileSizeBytes: Long?,
    val sha256Checksum: String?,
    val releaseNotes: String?,
    val isMandatory: Boolean,
    val minSupportedVersionCode: Int?,
)
