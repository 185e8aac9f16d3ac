/*
 * Imports a picked audio file as a recording: it checks the media permission, opens the picker,
 * validates the file, gates and charges usage, copies the file and registers it. A picked file
 * goes through validateFile, which rejects it, opens the subscription dialog, or marks it valid.
 * UploadFile then runs the feature gate, the duplicate date check, the copy, the folder filing,
 * the usage charge and finalizeRecording, and ends in OpenTranscript or NavigateBack. Three
 * collectors started at init keep the subscription flag, the remote limits and the import counter
 * current. Validation reads those values, so it sees whatever they held at that moment.
 */
package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.analytics.logUpgradePromptTapped
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.filepicker.FilePickerManager
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.utils.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.audio_duration_too_long_message
import zentetro.composeapp.generated.resources.audio_duration_too_long_title
import zentetro.composeapp.generated.resources.audio_duration_unknown_message
import zentetro.composeapp.generated.resources.audio_duration_unknown_title
import zentetro.composeapp.generated.resources.audio_import_permission_message
import zentetro.composeapp.generated.resources.file_import_error_message
import zentetro.composeapp.generated.resources.file_import_error_title
import zentetro.composeapp.generated.resources.file_import_recording_transcribed_error_message
import zentetro.composeapp.generated.resources.file_import_recording_transcribed_error_title
import zentetro.composeapp.generated.resources.file_selection_error_message
import zentetro.composeapp.generated.resources.file_selection_error_title
import zentetro.composeapp.generated.resources.invalid_audio_file_message
import zentetro.composeapp.generated.resources.invalid_audio_file_title
import zentetro.composeapp.generated.resources.permission_required
import zentetro.composeapp.generated.resources.subscription_required_for_long_audio_message
import zentetro.composeapp.generated.resources.subscription_required_for_long_audio_title

/**
 * State, events and effects come from UploadAudioContract. Every handler below changes state only
 * through setState copies and reports one-off navigation through setEffect.
 */
class UploadAudioViewModel(
    private val filePickerManager: FilePickerManager,
    private val audioRecordingManager: AudioRecordingManager,
    private val recordRepository: RecordRepository,
    private val permissionsService: PermissionsService,
    private val billingRepository: IBillingRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val getAppRemoteConfigUseCase: GetAppRemoteConfigUseCase,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val usageRepository: UsageRepository,
    private val folderFilingStore: FolderFilingStore,
    /** Supplies the plan limits used for the per-file duration check. */
    private val planLimitsRepository: PlanLimitsRepository,
    /** The signed-in user id, for the pending folder filing of an import. */
    private val getUserIdUseCase: GetUserIdUseCase,
    /** Registers the imported file as a recording. */
    private val finalizeRecording: FinalizeRecordingUseCase,
    /** Folder the import was started from, if any. */
    private val fileIntoFolderId: Long? = null,
) : BaseViewModel<UploadAudioContract.Event, UploadAudioContract.State, UploadAudioContract.Effect>() {

    /**
     * The three collectors run concurrently in screenModelScope and none waits for another. A file
     * validated before their first emissions sees the initial isSubscribed and the limit variables
     * as they were.
     */
    init {
        observeUserSubscription()
        getAppRemoteConfig()
        observeAudioImportsCounter()
    }

    /** Keeps the audio-imports usage counter in state up to date. */
    private fun observeAudioImportsCounter() {
        screenModelScope.launch {
            // Each emission of the AUDIO_IMPORTS counter replaces the stored counter in full.
            usageRepository.observeCounter(UsageCounterType.AUDIO_IMPORTS).collect { counter ->
                setState { copy(audioImportsCounter = counter) }
            }
        }
    }

    override fun createInitialState(): UploadAudioContract.State = UploadAudioContract.State()

    /**
     * Dialog and paywall events only flip state flags. SelectAudioFile, FileSelected, UploadFile
     * and RequestMediaPermission each start their own coroutine.
     */
    override fun handleEvent(event: UploadAudioContract.Event) {
        when (event) {
            is UploadAudioContract.Event.SelectAudioFile -> selectAudioFile()
            is UploadAudioContract.Event.FileSelected -> handleFileSelected(event.file)
            is UploadAudioContract.Event.UploadFile -> uploadFile()
            is UploadAudioContract.Event.NavigateBack -> setEffect { UploadAudioContract.Effect.NavigateBack }
            is UploadAudioContract.Event.DismissError -> setState { copy(showError = false) }
            is UploadAudioContract.Event.DismissPermissionDialog -> setState { copy(showPermissionDialog = false) }
            is UploadAudioContract.Event.RequestMediaPermission -> requestMediaPermission()
            is UploadAudioContract.Event.ShowPaywall -> setState { copy(showPaywall = true) }
            is UploadAudioContract.Event.HidePaywall -> setState { copy(showPaywall = false) }
            is UploadAudioContract.Event.DismissSubscriptionDialog -> setState { copy(showSubscriptionDialog = false) }
            is UploadAudioContract.Event.SubscribeFromDialog -> {
                // Capture the limit before the dialog state is cleared, and log the tap
                // before the paywall opens.
                val limit = currentState.subscriptionDialogLimit
                // A limit exists only if showSubscriptionDialog ran. When it is null the tap is
                // not logged, but the dialog still closes and the paywall still opens.
                if (limit != null) {
                    analyticsHelper.logUpgradePromptTapped(limit, "import")
                }
                setState { copy(showSubscriptionDialog = false, showPaywall = true) }
            }
            is UploadAudioContract.Event.DismissUpgradePrompt -> setState { copy(featureAccessResult = null) }
        }
    }

    /**
     * Any permission state other than GRANTED shows the permission dialog and the picker never
     * opens. Picker outcomes are handled twice: failures carried in the Result and exceptions
     * thrown by pickAudioFile itself.
     */
    private fun selectAudioFile() {
        screenModelScope.launch {
            // Check permission before opening picker
            val permissionStatus =
                permissionsService.checkPermission(Permission.READ_MEDIA_AUDIO)
            if (permissionStatus != PermissionState.GRANTED) {
                setState { copy(showPermissionDialog = true) }
                return@launch
            }

            try {
                val result = filePickerManager.pickAudioFile()
                result.fold(
                    onSuccess = { file ->
                        file?.let {
                            // A successful pick that returns a null file leaves state unchanged.
                            handleFileSelected(it)
                        }
                    },
                    onFailure = { error ->
                        // Don't show error if user cancelled the picker
                        if (error is CancellationException) {
                            // return@launch ends the whole coroutine here because Result.fold
                            // inlines its lambdas, so a cancelled pick shows no error dialog.
                            Napier.d("File selection cancelled")
                            return@launch
                        }
                        Napier.e("Error selecting file", error)
                        analyticsHelper.logNonFatalCrash(
                            "Error selecting file: ${error.message}",
                            error
                        )
                        setState {
                            copy(
                                showError = true,
                                errorTitle = Res.string.file_selection_error_title.getStringOutsideComposable(),
                                errorMessage = Res.string.file_selection_error_message.getStringOutsideComposable()
                            )
                        }
                    }
                )
            } catch (e: Exception) {
                // Covers exceptions thrown directly by pickAudioFile rather than wrapped in its
                // Result. It applies the same cancellation filter and the same selection error
                // dialog.
                if (e is CancellationException) {
                    Napier.d("File selection cancelled")
                    return@launch
                }
                Napier.e("Error selecting file", e)
                analyticsHelper.logNonFatalCrash(
                    "Error selecting file: ${e.message}",
                    e
                )
                setState {
                    copy(
                        showError = true,
                        errorTitle = Res.string.file_selection_error_title.getStringOutsideComposable(),
                        errorMessage = Res.string.file_selection_error_message.getStringOutsideComposable()
                    )
                }
            }
        }
    }

    private fun handleFileSelected(file: PickedFile) {
        screenModelScope.launch {
            // Validate the file
            val validationResult = validateFile(file)
            // A null result means validateFile already opened the subscription dialog, so
            // selectedFile and isFileValid keep their earlier values.
            if (validationResult != null) {
                // A valid result stores the file, sets isFileValid, clears showError and writes
                // its empty title and message over any earlier error text.
                setState {
                    copy(
                        selectedFile = file,
                        isFileValid = validationResult.isValid,
                        showError = !validationResult.isValid,
                        errorTitle = validationResult.errorTitle,
                        errorMessage = validationResult.errorMessage
                    )
                }
            }
        }
    }

    /**
     * Without a selected file the event is ignored. Steps run in a fixed order, and usage is
     * charged only after the copy succeeds, so a failed copy consumes no allowance.
     */
    private fun uploadFile() {
        val file = currentState.selectedFile ?: return

        screenModelScope.launch {
            // Gate the import; a failed check falls back to Allowed. A denied import shows
            // the upgrade prompt and the picked file stays selected.
            val accessResult = checkFeatureAccessUseCase(FeatureGate.AudioImport)
                .getOrDefault(FeatureAccessResult.Allowed)
            // Every result other than Allowed is stored as featureAccessResult. isUploading has not been
            // set yet, so this exit leaves the screen idle with the file still selected.
            if (accessResult !is FeatureAccessResult.Allowed) {
                setState { copy(featureAccessResult = accessResult) }
                return@launch
            }

            // Any exception in the duplicate check is only logged and the import goes on. A
            // failure to read the timestamp or the recordings never stops an upload.
            try {
                // Check if a recording with the file's date-time is already present in the DB
                val fileDateTime = audioRecordingManager.getFileLastModifiedLocalDateTime(file.path)
                Napier.d("sourceDateTime: $fileDateTime")
                // A null last-modified time skips the duplicate check entirely.
                fileDateTime?.let { sourceDateTime ->
                    val recordings = recordRepository.getRecordings().first()
                    // Only an exact dateTime match with an existing recording counts as already
                    // imported. That case resets isUploading and shows the duplicate error.
                    if (recordings.any { it.dateTime == sourceDateTime }) {
                        setState {
                            copy(
                                isUploading = false,
                                showError = true,
                                errorTitle = Res.string.file_import_recording_transcribed_error_title.getStringOutsideComposable(),
                                errorMessage = Res.string.file_import_recording_transcribed_error_message.getStringOutsideComposable()
                            )
                        }
                        return@launch
                    }
                }
            } catch (e: Exception) {
                Napier.e("Error while checking duplicate dateTime", e)
            }

            // Progress moves in fixed steps of 0, 0.3, 0.6 and 1. These mark stages, not bytes
            // copied.
            setState { copy(isUploading = true, uploadProgress = 0f) }

            try {
                // Copy file to recordings directory
                val timestamp = Clock.System.now().toEpochMilliseconds()
                // Preserve the picked file's real extension. Only fall back (to wav) if
                // the original had no valid/supported audio extension.
                val supportedExtensions =
                    setOf("mp3", "mp4", "mpeg", "mpga", "m4a", "wav", "webm", "ogg", "flac")
                // With the empty default, a name without a dot yields an empty string. For
                // example, "voice" becomes "wav", while "take.Ogg" lowercases to "ogg" and is
                // kept.
                val originalExtension = file.name.substringAfterLast('.', "").lowercase()
                val extension =
                    if (supportedExtensions.contains(originalExtension)) originalExtension else "wav"
                // This gives a name like "uploaded_<ms>.m4a". The same string is the folder-filing
                // key and the argument to finalizeRecording, so both must receive it unchanged.
                val fileName = "uploaded_$timestamp.$extension"

                setState { copy(uploadProgress = 0.3f) }

                // On success, the pending filing is stored with a null user id if getUserIdUseCase
                // fails. Then each charge from importUsageCharges is consumed in turn.
                val copyResult = filePickerManager.copyFileToRecordingsDirectory(file, fileName)

                copyResult.fold(
                    onSuccess = {
                        // Capture the pending folder filing under the uploaded file's name.
                        folderFilingStore.captureFor(fileName, fileIntoFolderId, getUserIdUseCase(Unit).getOrNull())

                        setState { copy(uploadProgress = 0.6f) }

                        // Charge the import usage once the copy has succeeded.
                        importUsageCharges(file.duration, UsageCounterType.AUDIO_IMPORTS)
                            .forEach { consumeUsageUseCase(it) }

                        // Register the imported file as a recording; its id opens the transcript.
                        val recId = finalizeRecording(fileName).getOrElse { err ->
                            Napier.e("Could not register imported file $fileName", err)
                            // A failed registration yields null. The upload still finishes, but it
                            // navigates back instead of opening a transcript.
                            null
                        }

                        setState { copy(isUploading = false, uploadProgress = 1f) }
                        setEffect {
                            if (recId != null) UploadAudioContract.Effect.OpenTranscript(recId)
                            else UploadAudioContract.Effect.NavigateBack
                        }
                    },
                    onFailure = { error ->
                        Napier.e("Error copying file", error)
                        analyticsHelper.logNonFatalCrash(
                            "Error copying file: ${error.message}",
                            error
                        )
                        setState {
                            // A failed copy stops before filing, charging or registration. The
                            // file stays selected, so the upload can be retried.
                            copy(
                                isUploading = false,
                                showError = true,
                                errorTitle = Res.string.file_import_error_title.getStringOutsideComposable(),
                                errorMessage = Res.string.file_import_error_message.getStringOutsideComposable()
                            )
                        }
                    }
                )
            } catch (e: Exception) {
                // Exceptions thrown inside either fold branch also land here, after the steps
                // before them have already taken effect.
                Napier.e("Error uploading file", e)
                analyticsHelper.logNonFatalCrash(
                    "Error uploading file: ${e.message}",
                    e
                )
                setState {
                    copy(
                        isUploading = false,
                        showError = true,
                        errorTitle = Res.string.file_import_error_title.getStringOutsideComposable(),
                        errorMessage = Res.string.file_import_error_message.getStringOutsideComposable()
                    )
                }
            }
        }
    }

    /**
     * If providePermission returns normally, the dialog closes and selectAudioFile checks the
     * permission again. A still-missing grant brings the permission dialog back instead of the
     * picker.
     */
    private fun requestMediaPermission() {
        screenModelScope.launch {
            try {
                permissionsService.providePermission(Permission.READ_MEDIA_AUDIO)
                setState { copy(showPermissionDialog = false) }
                // Now attempt to open the file picker after the permission request
                selectAudioFile()
            } catch (e: Exception) {
                // Only a thrown exception reaches this error state, which also hides the
                // permission dialog.
                Napier.e("Error requesting permission", e)
                analyticsHelper.logNonFatalCrash(
                    "Error requesting media permission: ${e.message}",
                    e
                )
                setState {
                    copy(
                        showError = true,
                        errorTitle = Res.string.permission_required.getStringOutsideComposable(),
                        errorMessage = Res.string.audio_import_permission_message.getStringOutsideComposable(),
                        showPermissionDialog = false
                    )
                }
            }
        }
    }

    /**
     * Returns an invalid result for the first failed check, null when a subscription dialog was
     * shown instead, or a valid result. Checks run in this order: format, unknown duration, hard
     * per-file maximum, per-file upgrade, and the monthly allowance for free users.
     */
    private suspend fun validateFile(file: PickedFile): FileValidationResult? {
        // Validate file format
        val supportedFormats = listOf(
            "audio/mpeg",
            "audio/mp3",
            "audio/wav",
            "audio/m4a",
            "audio/aac",
            "audio/ogg",
            "audio/flac"
        )

        // Either test is enough. For example, "memo.flac" with MIME type
        // "application/octet-stream" passes on its name, and a matching MIME type passes whatever
        // the name. The MIME comparison is an exact, case-sensitive string match.
        val isValidFormat = supportedFormats.contains(file.mimeType) ||
                file.name.endsWith(".mp3", ignoreCase = true) ||
                file.name.endsWith(".wav", ignoreCase = true) ||
                file.name.endsWith(".m4a", ignoreCase = true) ||
                file.name.endsWith(".aac", ignoreCase = true) ||
                file.name.endsWith(".ogg", ignoreCase = true) ||
                file.name.endsWith(".flac", ignoreCase = true)

        if (!isValidFormat) {
            return FileValidationResult(
                isValid = false,
                errorTitle = Res.string.invalid_audio_file_title.getStringOutsideComposable(),
                errorMessage = Res.string.invalid_audio_file_message.getStringOutsideComposable()
            )
        }

        // Validate duration
        if (file.duration < 0) {
            // A negative duration means the length is unknown and is rejected. Zero passes this
            // check.
            return FileValidationResult(
                isValid = false,
                errorTitle = Res.string.audio_duration_unknown_title.getStringOutsideComposable(),
                errorMessage = Res.string.audio_duration_unknown_message.getStringOutsideComposable()
            )
        }

        // This is the value last delivered by observeUserSubscription, or the State default before
        // its first emission.
        val isSubscribed = currentState.isSubscribed
        // Per-file verdict on the duration against the plan ceilings; over the premium maximum
        // is a hard reject, not an upsell.
        val verdict = importDurationVerdict(
            file.duration,
            planLimitsRepository.current(),
            MAX_RECORDING_DURATION_SECONDS_FREE,
            MAX_RECORDING_DURATION_SECONDS_PREMIUM,
        )
        // The premium ceiling is shown in whole minutes by integer division. For example, 5430
        // seconds displays as 90.
        if (verdict == ImportDurationVerdict.OverMaxFileLength) {
            return FileValidationResult(
                isValid = false,
                errorTitle = Res.string.audio_duration_too_long_title.getStringOutsideComposable(),
                errorMessage = Res.string.audio_duration_too_long_message.getStringOutsideComposable(
                    importMinutesRoundedUp(file.duration),
                    MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60,
                )
            )
        }

        // A verdict that calls for an upgrade shows the subscription dialog.
        val upgradeMessage = importUpgradeMessage(verdict, file.duration, MAX_RECORDING_DURATION_SECONDS_PREMIUM)
        // The dialog opens only when both the message and the limit key are non-null. Otherwise
        // validation goes on to the monthly check.
        val upgradeLimit = verdict.upgradeLimitKey
        if (upgradeMessage != null && upgradeLimit != null) {
            showSubscriptionDialog(
                Res.string.subscription_required_for_long_audio_title.getStringOutsideComposable(),
                upgradeMessage,
                upgradeLimit,
            )
            // Null tells handleFileSelected to leave the selection state untouched, while the
            // subscription dialog stays open.
            return null
        }

        // Free users: check the monthly minutes allowance; a failed check falls back to Allowed.
        if (!isSubscribed) {
            // Seconds become fractional minutes, so 150 seconds is 2.5.
            val durationMinutes = file.duration / 60.0
            val monthlyAccess = checkFeatureAccessUseCase(FeatureGate.StartRecording(durationMinutes))
                .getOrDefault(FeatureAccessResult.Allowed)
            // Only LimitReached opens the dialog. Any other result lets the file pass as valid.
            if (monthlyAccess is FeatureAccessResult.LimitReached) {
                // The remaining minutes are the limit minus the used minutes, floored at zero. For
                // example, a limit of 30 with 34 used gives 0. toInt truncates, so 2.5 minutes
                // shows as 2.
                val remainingFree =
                    (monthlyAccess.limit - monthlyAccess.used).coerceAtLeast(0.0)
                showSubscriptionDialog(
                    Res.string.subscription_required_for_long_audio_title.getStringOutsideComposable(),
                    Res.string.subscription_required_for_long_audio_message.getStringOutsideComposable(
                        durationMinutes.toInt(),
                        remainingFree.toInt(),
                        MAX_RECORDING_DURATION_SECONDS_PREMIUM / 60,
                    ),
                    "monthly_minutes",
                )
                return null
            }
        }

        // The empty title and message are copied into state by handleFileSelected.
        return FileValidationResult(isValid = true, errorTitle = "", errorMessage = "")
    }

    /**
     * Shows the upgrade dialog with [title] and [message]. [limit] names the limit that was hit;
     * it is logged and kept in state for the dialog's Subscribe action.
     */
    private fun showSubscriptionDialog(title: String, message: String, limit: String) {
        // The prompt is logged before the dialog opens. The stored limit is what
        // SubscribeFromDialog later logs when it is tapped.
        analyticsHelper.logUpgradePromptShown(limit, "import")
        setState {
            copy(
                showSubscriptionDialog = true,
                subscriptionDialogTitle = title,
                subscriptionDialogMessage = message,
                subscriptionDialogLimit = limit,
            )
        }
    }

    /**
     * Holds the outcome of a validation that did not end in a subscription dialog. On success,
     * both text fields are empty strings.
     */
    private data class FileValidationResult(
        val isValid: Boolean,
        val errorTitle: String,
        val errorMessage: String
    )

    /** Keeps isSubscribed in sync with the billing repository. */
    private fun observeUserSubscription() {
        /**
         * This collector runs for the lifetime of screenModelScope. Each billing emission
         * overwrites isSubscribed in state.
         */
        screenModelScope.launch {
            billingRepository.isSubscribed.collect { isSubscribed ->
                setState { copy(isSubscribed = isSubscribed) }
            }
        }
    }

    /**
     * A failed config fetch gives null and changes nothing. Unknown keys are ignored. The three
     * duration keys overwrite top-level limit variables, so later validateFile calls and any other
     * readers see the remote values. A null value leaves the current limit in place.
     */
    private fun getAppRemoteConfig() {
        screenModelScope.launch {
            val result = getAppRemoteConfigUseCase(Unit)
            val remoteConfig = result.getOrNull()
            Napier.d("UploadAudio AppRemoteConfig: $remoteConfig")
            remoteConfig?.forEach { config ->
                when (RemoteConfigKey.from(config.configName)) {
                    RemoteConfigKey.HARD_PAYWALL_DISMISS_TIMEOUT_SECONDS ->
                        setState { copy(paywallDismissTimeout = config.configValue?.toLongOrNull() ?: 5L) }
                    RemoteConfigKey.FREE_USER_MAX_RECORDING_DURATION_SECONDS ->
                        config.configValue?.let { MAX_RECORDING_DURATION_SECONDS_FREE = it.toInt() }
                    RemoteConfigKey.PREMIUM_USER_MAX_RECORDING_DURATION_SECONDS ->
                        config.configValue?.let { MAX_RECORDING_DURATION_SECONDS_PREMIUM = it.toInt() }
                    RemoteConfigKey.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES ->
                        config.configValue?.let { FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES = it.toInt() }
                    else -> Unit
                }
            }
        }
    }
}
