package com.peldedex.zentetro.presentation.ui.features.paywall.utils

import com.peldedex.zentetro.domain.model.usage.PlanLimits
import com.peldedex.zentetro.domain.model.usage.PlanTier
import com.peldedex.zentetro.presentation.ui.features.paywall.model.PaywallFeature
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.serialization.json.Json
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.multi_language_support
import zentetro.composeapp.generated.resources.paywall_feature_ad_free
import zentetro.composeapp.generated.resources.paywall_feature_ai_recordings
import zentetro.composeapp.generated.resources.paywall_feature_export_share
import zentetro.composeapp.generated.resources.paywall_feature_sales_analysis
import zentetro.composeapp.generated.resources.paywall_feature_speaker_id
import zentetro.composeapp.generated.resources.paywall_feature_trial_keep_unlimited
import zentetro.composeapp.generated.resources.paywall_feature_trial_minutes
import zentetro.composeapp.generated.resources.paywall_feature_trial_recording_length
import zentetro.composeapp.generated.resources.paywall_feature_unlimited_imports
import zentetro.composeapp.generated.resources.paywall_feature_unlimited_recording
import unnamed.UserAppPreference

object PaywallFeatureSelector {
    /**
     * Selects up to 5 features to display:
     * 1. AI Powered Recordings
     * 2. Unlimited recording
     * 3-5. Features relevant to the user's use case and pain point
     *
     * Falls back to the default features when the preferences are missing or can't be parsed.
     */
    fun selectFeaturesBasedOnPreferences(
        userPreferencesJson: String?,
        tierInfo: PaywallTierInfo = PaywallTierInfo()
    ): List<PaywallFeature> {
        // Null, empty or whitespace-only preferences skip parsing and show the defaults.
        if (userPreferencesJson.isNullOrBlank()) {
            return getDefaultFeatures(tierInfo)
        }

        // Malformed JSON or a shape that doesn't match UserAppPreference throws here, and any such
        // exception yields the defaults, so the paywall always gets a list.
        return try {
            val json = Json
            val userPrefs = json.decodeFromString<UserAppPreference>(userPreferencesJson)
            selectFeaturesForPreferences(userPrefs, tierInfo)
        } catch (e: Exception) {
            getDefaultFeatures(tierInfo)
        }
    }

    private fun selectFeaturesForPreferences(
        pref: UserAppPreference,
        tierInfo: PaywallTierInfo
    ): List<PaywallFeature> {
        // Item 1: AI Powered Recordings
        val aiRecordingsFeature = getAiRecordingsFeature(tierInfo)
        
        // Item 2: Unlimited Recording
        val unlimitedRecordingFeature = getUnlimitedRecordingFeature(tierInfo)
        
        // Items 3-5: use case features
        val useCaseFeatures = when (pref.useCase.uppercase()) {
            "LECTURES" -> {
                buildList {
                    add(PaywallFeature(Res.string.paywall_feature_export_share.getStringOutsideComposable()))
                    add(PaywallFeature(Res.string.multi_language_support.getStringOutsideComposable()))
                    add(PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable()))
                }
            }
            "JOURNAL" -> {
                buildList {
                    add(getUnlimitedImportsFeature(tierInfo))
                    add(PaywallFeature(Res.string.paywall_feature_export_share.getStringOutsideComposable()))
                    add(PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable()))
                }
            }
            "MEETINGS" -> {
                buildList {
                    add(PaywallFeature(Res.string.paywall_feature_export_share.getStringOutsideComposable()))
                    add(PaywallFeature(Res.string.paywall_feature_sales_analysis.getStringOutsideComposable()))
                    add(PaywallFeature(Res.string.paywall_feature_speaker_id.getStringOutsideComposable()))
                }
            }
            "GENERAL" -> {
                // Only GENERAL looks at the pain point: NEED_SUMMARIES gets the same set as
                // LECTURES, and any other value gets the JOURNAL set.
                if (pref.painPoint.uppercase() == "NEED_SUMMARIES") {
                    buildList {
                        add(PaywallFeature(Res.string.paywall_feature_export_share.getStringOutsideComposable()))
                        add(PaywallFeature(Res.string.multi_language_support.getStringOutsideComposable()))
                        add(PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable()))
                    }
                } else {
                    buildList {
                        add(getUnlimitedImportsFeature(tierInfo))
                        add(PaywallFeature(Res.string.paywall_feature_export_share.getStringOutsideComposable()))
                        add(PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable()))
                    }
                }
            }
            else -> {
                buildList {
                    add(getUnlimitedImportsFeature(tierInfo))
                    add(PaywallFeature(Res.string.paywall_feature_export_share.getStringOutsideComposable()))
                    add(PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable()))
                }
            }
        }

        // Build final list in order: AI recordings (1), unlimited recording (2), use case features (3-5)
        val orderedFeatures = buildList {
            // These two items always lead the list, whatever the use case.
            add(aiRecordingsFeature)
            add(unlimitedRecordingFeature)
            addAll(useCaseFeatures)
        }
        // Two fixed items plus three use-case items make exactly five today; take(5) keeps the
        // list at five if a branch ever adds more.
        return orderedFeatures.take(5)
    }

    /**
     * The five bullets shown on the trial paywall, in fixed order: per-file
     * minutes, the monthly total vs the trial minutes left, keep-unlimited,
     * speaker ID, ad-free.
     */
    fun trialFeatures(numbers: TrialPaywallNumbers): List<PaywallFeature> = listOf(
        PaywallFeature(
            Res.string.paywall_feature_trial_recording_length
                .getStringOutsideComposable(numbers.proFileMinutes, numbers.trialFileMinutes)
        ),
        PaywallFeature(
            Res.string.paywall_feature_trial_minutes
                .getStringOutsideComposable(numbers.proMonthlyMinutes, numbers.trialMinutesLeft)
        ),
        PaywallFeature(Res.string.paywall_feature_trial_keep_unlimited.getStringOutsideComposable()),
        PaywallFeature(Res.string.paywall_feature_speaker_id.getStringOutsideComposable()),
        PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable())
    )

    /**
     * Default features when no preferences are available.
     * Order: AI Powered Recordings, Unlimited Recording, Unlimited Imports,
     * Speaker ID, Ad-free
     */
    private fun getDefaultFeatures(tierInfo: PaywallTierInfo): List<PaywallFeature> {
        // Used for missing or unreadable preferences; it shares the first two items with every
        // preference path.
        return listOf(
            getAiRecordingsFeature(tierInfo),  // Item 1: AI Powered Recordings
            getUnlimitedRecordingFeature(tierInfo),  // Item 2: Unlimited Recording
            getUnlimitedImportsFeature(tierInfo),  // Item 3: Unlimited Imports
            PaywallFeature(Res.string.paywall_feature_speaker_id.getStringOutsideComposable()),  // Item 4: Speaker ID
            PaywallFeature(Res.string.paywall_feature_ad_free.getStringOutsideComposable())  // Item 5: Ad-free
        )
    }

    /**
     * Gets AI Recordings feature with the free tier limit
     */
    private fun getAiRecordingsFeature(tierInfo: PaywallTierInfo): PaywallFeature {
        // The string is formatted with the free-tier AI recording count, for example 3.
        return PaywallFeature(
            Res.string.paywall_feature_ai_recordings.getStringOutsideComposable(
                tierInfo.freeAiRecordings
            )
        )
    }

    /**
     * Gets Unlimited Recording feature with the free tier limit
     */
    private fun getUnlimitedRecordingFeature(tierInfo: PaywallTierInfo): PaywallFeature {
        // The string is formatted with the free-tier recording minutes, for example 100.
        return PaywallFeature(
            Res.string.paywall_feature_unlimited_recording.getStringOutsideComposable(
                tierInfo.freeRecordingMinutes
            )
        )
    }

    /**
     * Gets Unlimited Imports feature with the free tier limit
     */
    private fun getUnlimitedImportsFeature(tierInfo: PaywallTierInfo): PaywallFeature {
        // The string is formatted with the free-tier import count, for example 3.
        return PaywallFeature(
            Res.string.paywall_feature_unlimited_imports.getStringOutsideComposable(
                tierInfo.freeAudioImports
            )
        )
    }
}

/**
 * Minute figures for the trial paywall, or null for plans that are not a trial.
 * Trial minutes left only count while the trial is active.
 */
fun trialPaywallNumbers(
    limits: PlanLimits,
    freeFileCapSeconds: Int,
    proFileCapSeconds: Int
): TrialPaywallNumbers? {
    val fileCapSeconds = when (limits.tier) {
        // A trial with no file cap of its own gets 10800 seconds, so 180 minutes per file.
        PlanTier.TRIAL -> limits.fileCapSeconds ?: 10800
        // An exhausted trial falls back to the free per-file cap when the plan sets none.
        PlanTier.TRIAL_EXHAUSTED -> limits.fileCapSeconds ?: freeFileCapSeconds
        PlanTier.FREE, PlanTier.PRO -> return null
    }
    // Remaining trial time counts only while the trial is active; an exhausted trial always shows
    // 0 minutes left.
    val left = if (limits.tier == PlanTier.TRIAL) limits.trialRemainingSeconds ?: 0 else 0
    // Seconds become whole minutes by integer division, so 5399 seconds shows as 89 minutes; a
    // negative remainder is raised to 0 first.
    return TrialPaywallNumbers(
        fileCapSeconds / 60,
        left.coerceAtLeast(0) / 60,
        proFileCapSeconds / 60,
        3000
    )
}
