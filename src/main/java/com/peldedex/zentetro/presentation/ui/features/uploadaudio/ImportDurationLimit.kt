package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import com.peldedex.zentetro.domain.model.usage.PlanLimits
import com.peldedex.zentetro.domain.model.usage.PlanTier
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.import_limit_trial_budget_message
import zentetro.composeapp.generated.resources.import_limit_trial_file_message
import zentetro.composeapp.generated.resources.subscription_required_for_long_file_message
import kotlin.math.ceil
import kotlin.ranges.coerceAtLeast

/**
 * Upload-stage duration gate for an imported audio file.
 *
 * A file longer than [premiumMaxSeconds] is rejected as [ImportDurationVerdict.OverMaxFileLength]
 * for every tier, Pro included.
 */
fun importDurationVerdict(
    durationSeconds: Double,
    limits: PlanLimits,
    freeMaxSeconds: Int,
    premiumMaxSeconds: Int,
): ImportDurationVerdict {
    // Checked before the tier switch so the overall maximum applies to Pro too; a duration exactly
    // equal to the maximum still passes, since every comparison here is strict.
    if (durationSeconds > premiumMaxSeconds) return ImportDurationVerdict.OverMaxFileLength

    return when (limits.tier) {
        PlanTier.PRO -> ImportDurationVerdict.Ok

        PlanTier.TRIAL -> {
            val cap = limits.fileCapSeconds ?: DEFAULT_TRIAL_FILE_CAP_SECONDS
            val left = limits.trialRemainingSeconds
            when {
                // The per-file cap is tested before the remaining budget, so a file over both
                // reports the cap rather than the budget.
                durationSeconds > cap ->
                    ImportDurationVerdict.OverTrialFileCap(cap)
                // A null remaining budget means no budget check, and the file passes on the cap
                // alone.
                left != null && durationSeconds > left ->
                    ImportDurationVerdict.OverTrialBudget(left.coerceAtLeast(0))
                else -> ImportDurationVerdict.Ok
            }
        }

        PlanTier.FREE, PlanTier.TRIAL_EXHAUSTED ->
            // Without a cap in the plan limits, the free maximum applies.
            run {
                // A cap carried in the plan limits overrides the caller's free maximum.
                val cap = limits.fileCapSeconds ?: freeMaxSeconds
                if (durationSeconds > cap)
                    ImportDurationVerdict.OverFreeFileCap(cap)
                else
                    ImportDurationVerdict.Ok
            }
    }
}

/**
 * `limitKey` for an upgrade-worthy over-cap verdict; null for [ImportDurationVerdict.Ok]
 * and [ImportDurationVerdict.OverMaxFileLength].
 */
val ImportDurationVerdict.upgradeLimitKey: String?
    get() =
        when (this) {
            is ImportDurationVerdict.OverFreeFileCap -> "free_file_cap"
            is ImportDurationVerdict.OverTrialFileCap -> "trial_file_cap"
            is ImportDurationVerdict.OverTrialBudget -> "trial_budget"
            ImportDurationVerdict.Ok,
            ImportDurationVerdict.OverMaxFileLength -> null
        }

/**
 * Upgrade message for an over-cap verdict: the file's length in minutes, the cap
 * (or the remaining trial minutes), and the paid plan's maximum in minutes.
 *
 * Null for [ImportDurationVerdict.Ok] and for the max-length abort.
 */
fun importUpgradeMessage(
    verdict: ImportDurationVerdict,
    durationSeconds: Double,
    premiumMaxSeconds: Int,
): String? {
    // Rounded up so a partial minute counts in full: 61 seconds reads as 2 minutes.
    val minutes = importMinutesRoundedUp(durationSeconds)
    // Integer division drops seconds, so 5400 seconds gives 90 and 5430 also gives 90.
    val premiumMinutes = premiumMaxSeconds / 60
    return when (verdict) {
        is ImportDurationVerdict.OverFreeFileCap ->
            getStringOutsideComposable(
                Res.string.subscription_required_for_long_file_message,
                minutes,
                verdict.capSeconds / 60,
                premiumMinutes,
            )
        is ImportDurationVerdict.OverTrialFileCap ->
            getStringOutsideComposable(
                Res.string.import_limit_trial_file_message,
                minutes,
                verdict.capSeconds / 60,
                premiumMinutes,
            )
        is ImportDurationVerdict.OverTrialBudget ->
            getStringOutsideComposable(
                Res.string.import_limit_trial_budget_message,
                minutes,
                verdict.remainingSeconds / 60,
                premiumMinutes,
            )
        ImportDurationVerdict.Ok,
        ImportDurationVerdict.OverMaxFileLength -> null
    }
}

/**
 * Usage charged for an imported file: one import on [importCounter], plus its length
 * in recording minutes when the duration is positive.
 */
fun importUsageCharges(
    durationSeconds: Double,
    importCounter: UsageCounterType,
): List<Pair<UsageCounterType, Double>> =
    buildList {
        // The import itself is always charged once, even for a zero or negative duration.
        add(importCounter to 1.0)
        // Fractional minutes are charged unrounded: 90 seconds adds 1.5, unlike the rounded-up
        // figure in the message.
        if (durationSeconds > 0) add(UsageCounterType.RECORDING_MINUTES to durationSeconds / 60.0)
    }

/**
 * ceil of an exact multiple stays put: 120 seconds gives 2, and 0 gives 0.
 */
fun importMinutesRoundedUp(durationSeconds: Double): Int = ceil(durationSeconds / 60.0).toInt()

// Trial per-file cap used when the plan limits carry none.
private const val DEFAULT_TRIAL_FILE_CAP_SECONDS = 3 * 60 * 60
