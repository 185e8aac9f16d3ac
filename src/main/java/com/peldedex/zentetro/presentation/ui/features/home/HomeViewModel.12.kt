package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.domain.model.ErrorDialogContentString
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.ImportDurationVerdict
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.getUpgradeLimitKey
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importDurationVerdict
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importMinutesRoundedUp
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importUpgradeMessage
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.audio_duration_too_long_message
import zentetro.composeapp.generated.resources.audio_duration_too_long_title
import zentetro.composeapp.generated.resources.audio_duration_unknown_message
import zentetro.composeapp.generated.resources.audio_duration_unknown_title
import zentetro.composeapp.generated.resources.subscription_required_for_long_audio_message
import zentetro.composeapp.generated.resources.subscription_required_for_long_audio_title

/**
 * Each rejection sets its own dialog, failure or upgrade-sheet state before returning, so callers
 * only need the returned value to stop the import.
 */
class HomeViewModel(
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val planLimitsRepository: PlanLimitsRepository,
    private val analyticsHelper: AnalyticsHelper,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {


    /**
     * Result of preflighting a freshly-shared audio file.
     */
    sealed interface SharedFileRejection {
        /**
         * UnknownDuration and TooShort are the two rejections that never open the upgrade sheet.
         */
        data object UnknownDuration : SharedFileRejection
        data object TooShort : SharedFileRejection

        /** Over the maximum file length. */
        data object TooLong : SharedFileRejection

        /** Over the Free per-import cap. */
        data object FreeFileCap : SharedFileRejection

        /** Over the trial per-import cap. */
        data object TrialCap : SharedFileRejection

        /** Free/trial user over the remaining monthly minutes. */
        data object Limit : SharedFileRejection
    }

    /**
     * Decides whether a just-shared file may be imported: its duration must be known and not too
     * short, it must fit the per-import length caps and, for non-subscribers, the monthly-minutes
     * limit. Returns null when acceptable — also when the feature-access check itself errors
     * (fail-open).
     */
    suspend fun validateSharedFileDuration(file: PickedFile, isSubscribed: Boolean): SharedFileRejection? {
        // A negative duration means the length could not be read. It is rejected before any cap is
        // compared, since a negative value would pass every length check.
        if (file.duration < 0.0) {
            // State updates are switched to the main dispatcher, because this suspend function may
            // be called from a background context.
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        errorDialog = ErrorDialogContentString(
                            title = getStringOutsideComposable(Res.string.audio_duration_unknown_title),
                            message = getStringOutsideComposable(Res.string.audio_duration_unknown_message),
                        )
                    )
                }
            }
            return SharedFileRejection.UnknownDuration
        }
        // The too-short check runs before the length caps, so a short file never reaches the
        // plan-limit lookup.
        if (isTooShortToImport(file.duration)) {
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        callImportFailure = CallImportFailure(
                            reason = CallImportFailureReason.TooShort,
                            showUpgrade = false,
                        )
                    )
                }
            }
            return SharedFileRejection.TooShort
        }
        // The per-import length caps, checked before the monthly-minutes gate.
        val lengthVerdict =
            importDurationVerdict(
                file.duration,
                planLimitsRepository.current(),
                MAX_RECORDING_DURATION_SECONDS_FREE,
                MAX_RECORDING_DURATION_SECONDS_PREMIUM,
            )
        // Exceeding the absolute maximum shows a plain error dialog rather than an upgrade sheet,
        // because subscribing would not lift this cap.
        if (lengthVerdict == ImportDurationVerdict.OverMaxFileLength) {
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        errorDialog = ErrorDialogContentString(
                            title = getStringOutsideComposable(Res.string.audio_duration_too_long_title),
                            message = getStringOutsideComposable(
                                Res.string.audio_duration_too_long_message,
                                importMinutesRoundedUp(file.duration),
                                MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60,
                            ),
                        )
                    )
                }
            }
            return SharedFileRejection.TooLong
        }
        val message = importUpgradeMessage(lengthVerdict, file.duration, MAX_RECORDING_DURATION_SECONDS_PREMIUM)
        val limitShown = getUpgradeLimitKey(lengthVerdict)
        // Both values must be present. A verdict with only one of them shows no sheet and falls
        // through to the monthly-minutes check.
        if (message != null && limitShown != null) {
            // The prompt is logged before the sheet is shown, with "share" as the source, so every
            // sheet this method opens has a matching analytics event.
            logUpgradePromptShown(analyticsHelper, limitShown, "share")
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        isUpgradeSheetVisible = true,
                        upgradeSheetTitle = getStringOutsideComposable(Res.string.subscription_required_for_long_audio_title),
                        upgradeSheetMessage = message,
                        upgradeSheetLimitShown = limitShown,
                    )
                }
            }
            // Any verdict that yields both a message and a limit key and is not OverFreeFileCap is
            // reported as TrialCap.
            return if (lengthVerdict is ImportDurationVerdict.OverFreeFileCap) {
                SharedFileRejection.FreeFileCap
            } else {
                SharedFileRejection.TrialCap
            }
        }
        // Subscribers are not limited by monthly minutes.
        if (isSubscribed) return null

        // Seconds become fractional minutes for the gate, so a 150-second file is checked as 2.5
        // minutes. The sheet text truncates it to 2.
        val durationMinutes = file.duration / 60.0
        val accessResult = checkFeatureAccessUseCase(
            FeatureGate.StartRecording(recordingDurationMinutes = durationMinutes),
        ).getOrElse { FeatureAccessResult.Allowed } // fail open on checker error
        // Only LimitReached blocks the import. Allowed, and any other result the checker returns,
        // let the file through.
        if (accessResult !is FeatureAccessResult.LimitReached) return null

        // Clamped at zero so a used total above the limit never shows a negative remaining figure.
        // For example, limit 30.0 and used 34.5 show 0.
        val remainingMinutes = (accessResult.limit - accessResult.used).coerceAtLeast(0.0)
        val premiumMinutes = MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60
        val monthlyLimitShown = "monthly_minutes"
        // Uses the same "share" source as the per-import cap prompt. The limit key
        // "monthly_minutes" tells the two kinds of prompt apart.
        logUpgradePromptShown(analyticsHelper, monthlyLimitShown, "share")
        withContext(Dispatchers.Main) {
            setState {
                copy(
                    isUpgradeSheetVisible = true,
                    upgradeSheetTitle = getStringOutsideComposable(Res.string.subscription_required_for_long_audio_title),
                    upgradeSheetMessage = getStringOutsideComposable(
                        Res.string.subscription_required_for_long_audio_message,
                        durationMinutes.toInt(),
                        remainingMinutes.toInt(),
                        premiumMinutes,
                    ),
                    upgradeSheetLimitShown = monthlyLimitShown,
                )
            }
        }
        return SharedFileRejection.Limit
    }
}
