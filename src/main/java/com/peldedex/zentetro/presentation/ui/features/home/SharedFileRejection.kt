/*
 * Each rejection reason carries a fixed lowercase string, exposed as analyticsReason.
 */
package com.peldedex.zentetro.presentation.ui.features.home

/** Reason a shared file was rejected. */
enum class SharedFileRejection(val analyticsReason: String) {
    UnknownDuration("unknown_duration"),
    TooShort("too_short"),
    Limit("limit"),
    FreeFileCap("free_file_cap"),
    TrialCap("trial_cap"),
    TooLong("too_long"),
}
