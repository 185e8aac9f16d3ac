/*
 * Prepares update info for display by hiding empty or title-only release notes and rendering byte
 * sizes as megabytes with one truncated decimal.
 */
package com.peldedex.zentetro.presentation.ui.features.main

fun displayableReleaseNotes(
    notes: String?,
    version: String
): String? {
    val cleanNotes = notes?.trim().orEmpty()
    val globalTitle = "ParrotNotes $version"
    return cleanNotes.takeUnless {
        it.isEmpty() || it.equals(globalTitle, ignoreCase = true)
    }
}

fun updateSizeInMb(bytes: Long): String {
    // Counts whole tenths of a MiB, rounded down, so 1572864 bytes gives 15 and is shown as 1.5.
    val wholePart = bytes * 10 / (1024 * 1024)
    val tenths = wholePart / 10
    val decimal = wholePart % 10
    return "$tenths.$decimal"
}
