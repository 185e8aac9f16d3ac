package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.repository.remote.UpdateChecker
import com.peldedex.zentetro.domain.repository.remote.UpdateInfo
import com.peldedex.zentetro.platform.version.AppVersionProvider

/**
 * Compares the newest `desktop_releases` row with this build's version code; a release with a
 * higher code is an update.
 */
class DesktopUpdateChecker(
    private val releasesApi: DesktopReleasesApi,
    private val versionProvider: AppVersionProvider = AppVersionProvider(),
) : UpdateChecker {

    override suspend fun checkForUpdate(): UpdateInfo? {
        // No release row means no update.
        val release = releasesApi.getLatestRelease() ?: return null
        // Equal codes count as up to date, and a lower server code is ignored too. For example, 41
        // or 42 against an installed 42 gives null.
        if (release.versionCode <= versionProvider.getVersionCode()) return null
        return UpdateInfo(
            version = release.version,
            versionCode = release.versionCode,
            downloadUrl = release.s3Url,
            fileSizeBytes = release.fileSizeBytes,
            sha256Checksum = release.sha256Checksum,
            releaseNotes = release.releaseNotes,
            isMandatory = release.isMandatory,
            minSupportedVersionCode = release.minSupportedVersionCode,
        )
    }
}
