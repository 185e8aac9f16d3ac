package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.platform.fileshare.FileShareReceiver
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.Effect
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.Event
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract.State
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.importUsageCharges
import com.peldedex.zentetro.presentation.utils.isHtmlContent
import database.Recording
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.serialization.json.Json

/**
 * Tracks the last shared file whose import failed, shared by every instance and kept across
 * ViewModel recreation; it is cleared only after a successful import.
 */
class HomeViewModel(
    private val reportRecordingFileUseCase: ReportRecordingFileUseCase,
    private val getAllRecordingsUseCase: GetAllRecordingsUseCase,
    private val updateRecording: UpdateRecordingUseCase,
    private val deleteRecording: DeleteRecordingUseCase,
    private val autoNamingUseCase: AutoNamingUseCase,
    private val transcriptionAnalyzationUseCase: TranscriptionAnalyzationUseCase,
    private val mp3ConverterUtils: Mp3ConverterUtils,
    private val fileShareReceiver: FileShareReceiver,
    private val saveRecording: SaveRecordingUseCase,
    private val getAnalyticsUseCase: GetAnalyticsUseCase,
    private val sendMixpanelUseCase: SendMixpanelUseCase,
    private val getRecordingSource : GetRecordingSourceUseCase,
    private val checkNoteLimitUseCase: CheckNoteLimitUseCase,
    private val subscriptionPauseService: SubscriptionPauseService,
    private val checkUsageAllowanceUseCase: CheckUsageAllowanceUseCase,
    private val consumeUsageUseCase: ConsumeUsageUseCase,
    private val importUsageTrackerUtils: ImportUsageTrackerUtils,
    private val importFileUseCase: ImportFileUseCase,
    private val billingRepository: IBillingRepository,
    private val completeTipUseCase: CompleteTipUseCase,
) : BaseViewModel<Event, State, Effect>(), AudioPlayerListener {

    companion object {
        private var lastFailedSharedFile: PickedFile? = null
    }

    /**
     * TEXT notes read textContent and return null when it is absent. Other notes return null when
     * no transcript bytes are stored.
     */
    private fun parseTranscriptData(recording: Recording): TranscriptData? {
        if (recording.noteType == NoteType.TEXT.type) {
            return recording.textContent?.let { TranscriptData.RichText(it) }
        }

        val transcriptString = recording.transcript?.decodeToString() ?: return null
        val trimmedString = transcriptString.trim()

        return try {
            // Only text wrapped in brackets is parsed as JSON segments. A failed parse falls
            // through to the catch and is shown as plain text, so a damaged transcript still
            // displays.
            if (trimmedString.startsWith("[") && trimmedString.endsWith("]")) {
                // Lenient parsing with unknown keys ignored lets segments carrying extra fields
                // still decode.
                val json = Json { ignoreUnknownKeys = true; isLenient = true }
                val segments = json.decodeFromString<List<TranscriptSegment>>(trimmedString)
                TranscriptData.Segmented(segments)
            } else if (isHtmlContent(trimmedString)) {
                // The untrimmed string is kept so the stored content shows exactly as saved.
                TranscriptData.RichText(transcriptString)
            } else {
                TranscriptData.PlainText(transcriptString)
            }
        } catch (e: Exception) {
            TranscriptData.PlainText(transcriptString)
        }
    }

    private fun observeShareErrors() {
        // Any share error, whatever its content, turns the banner on. Nothing here turns it back
        // off.
        screenModelScope.launch(Dispatchers.IO) {
            fileShareReceiver.shareError.collect { error ->
                Napier.d("HomeViewModel: Observed a share error: .")
                // Emit a new state with the banner shown
                setState { copy(showShareImportErrorBanner = true) }
            }
        }
    }

    private fun observeSharedFiles() {
        // combine emits nothing until both the subscription flow and the shared-file flow have
        // produced a value.
        screenModelScope.launch(Dispatchers.IO) {
            // Combine subscription status with shared files
            combine(
                billingRepository.isSubscribed(),
                fileShareReceiver.sharedFile
            ) { isSubscribed, sharedFile ->
                Pair(isSubscribed, sharedFile)
            }
                .distinctUntilChangedBy { it.second }
                .collect { (_, file) ->
                    if (file != null) {
                        // Suspends the collector, so files shared in quick succession are imported
                        // one after another.
                        processAndImportSharedFile(file)
                    }
                }
        }
    }

    private suspend fun processAndImportSharedFile(sharedFile: PickedFile) {
        try {
            val result = fileShareReceiver.processSharedFile(sharedFile)
            
            if (result.isSuccess) {
                // isSuccess guarantees a value, so the non-null assertion cannot throw here.
                val filePath = result.getOrNull()!!
                Napier.d("HomeViewModel: Successfully processed shared file to: $filePath")
                lastFailedSharedFile = null // Clear any previous error state
                
                // Charge the import against the usage counters
                importUsageCharges(sharedFile.duration, UsageCounterType.SHARE_TO_APP_IMPORTS).forEach {
                    // Usage is charged only after processing succeeds, one consume call for each
                    // charge derived from the file's duration.
                    consumeUsageUseCase(it)
                }
                // Track share import completion
                trackShareImportCompleted()
                // Complete the share-to-app import tip
                completeTipUseCase(TipId.HOME_IMPORT).onFailure { e ->
                    Napier.w("Complete HOME_IMPORT failed: ${e.message}")
                }
                // Trigger refresh on the main thread
                withContext(Dispatchers.Main) {
                    // The refresh event is sent on the main thread because this coroutine runs on
                    // IO.
                    setEvent(Event.ImportNewRecording)
                }
            } else if (result.isFailure) {
                // isFailure guarantees an exception, so the assertion holds.
                val exception = result.exceptionOrNull()!!
                Napier.e("HomeViewModel: Failed to process shared file", exception)
                
                // Show a generic import failure
                val reason = CallImportFailureReason.Generic
                
                showCallImportFailure(sharedFile, reason)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Unexpected exceptions, including any thrown while charging usage, show the same
            // generic failure as a failed result.
            Napier.e("HomeViewModel: Exception processing shared file", e)

            val reason = CallImportFailureReason.Generic
            
            showCallImportFailure(sharedFile, reason)
        }
    }

}
