/*
 * Takes pairs of a subscription flag and an optional shared file, and moves one file at a time
 * through claim, duration validation, an import-access check and import. A mutex on HomeViewModel
 * guards currentlyProcessingFileId, so every collector instance sees the same claim. Claiming and
 * clearing the receiver's shared file happen together inside that lock. After a successful claim,
 * each of the three outcomes resets the id under the mutex and then posts its own closure to the
 * Main dispatcher to signal how the flow ended.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.platform.filepicker.PickedFile
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own and reaches everything through the passed view model or
 * HomeViewModel's shared members.
 */
internal class SharedFilesCollector(private val viewModel: HomeViewModel) :
    FlowCollector<Pair<Boolean, PickedFile?>> {
    override suspend fun emit(pairValue: Pair<Boolean, PickedFile?>) {
        // When sharedFile is null, the emission is only logged and nothing else happens.
        val (isSubscribed, sharedFile) = pairValue
        Napier.d("HomeViewModel: Observing shared files - IsSubscribed: $isSubscribed")

        sharedFile?.let { file ->
            Napier.d("HomeViewModel: Received shared file: ${file.name}, size: ${file.size}")
            Napier.d("HomeViewModel: Customer subscription status: $isSubscribed")

            // Create unique file identifier once for reuse
            val fileId = with(HomeViewModel) { file.getUniqueFileId() }
            Napier.d("HomeViewModel: File unique ID: $fileId")

            // Use mutex to atomically check and claim the file processing
            val shouldProcess = HomeViewModel.sharedFileProcessingMutex.withLock {
                // The same-id case is checked first only to log repeats separately. Any non-null
                // id rejects the file, so a file that arrives while another is being processed is
                // dropped, not queued.
                when {
                    HomeViewModel.currentlyProcessingFileId == fileId -> {
                        // Already processing this exact file, ignore
                        Napier.d("HomeViewModel: Already processing this exact file ($fileId), skipping duplicate")
                        false
                    }
                    HomeViewModel.currentlyProcessingFileId != null -> {
                        // Different file is being processed, ignore this one
                        Napier.d("HomeViewModel: Already processing a different file (${HomeViewModel.currentlyProcessingFileId}), skipping")
                        false
                    }
                    else -> {
                        // Safe to process this file - claim it immediately
                        HomeViewModel.currentlyProcessingFileId = fileId
                        Napier.d("HomeViewModel: Marked file as processing: $fileId")

                        // Clear the shared file immediately to prevent duplicate processing
                        viewModel.fileShareReceiver.clearSharedFile()
                        Napier.d("HomeViewModel: Cleared shared file within mutex to prevent duplicate processing")
                        true
                    }
                }
            }

            // Rejected emissions return without touching currentlyProcessingFileId, so only the
            // coroutine that claimed the file ever resets it.
            if (!shouldProcess)
                return

            // Signal shared-file flow started
            withContext(Dispatchers.Main, HomeViewModelObserveSharedFilesClosure1x3x1(viewModel))
            // Validate duration against limits and subscription status
            val validationResult = viewModel.validateSharedFileDuration(
                file = file,
                isSubscribed = isSubscribed
            )

            // A null result means the duration passed. Otherwise the result supplies
            // analyticsReason for the failure tracking below.
            if (validationResult == null) {
                // Duration is valid, proceed with processing; access check failures count as allowed
                val importAccess = viewModel.checkFeatureAccessUseCase(FeatureGate.ShareToAppImport)
                    .getOrElse { FeatureAccessResult.Allowed }

                // Any result other than Allowed, such as a reached import limit, takes the
                // upgrade-prompt branch instead of importing.
                if (importAccess is FeatureAccessResult.Allowed) {
                    // Uses try/finally so that an exception from processAndImportSharedFile still
                    // frees the claim. If the claim stayed set, every later shared file would hit
                    // the "different file" case and be skipped.
                    try {
                        viewModel.processAndImportSharedFile(file)
                    } finally {
                        // Always clear the processing flag when done
                        HomeViewModel.sharedFileProcessingMutex.withLock {
                            HomeViewModel.currentlyProcessingFileId = null
                            Napier.d("HomeViewModel: Cleared processing file ID")
                        }
                        // Signal shared-file flow finished
                        withContext(Dispatchers.Main, HomeViewModelObserveSharedFilesClosure1x3x3(viewModel))
                    }
                } else {
                    // At import limit — show upgrade prompt, don't import
                    viewModel.trackShareImportFailed("limit")
                    // Frees the claim before logging the prompt and signalling, so the next shared
                    // file is accepted.
                    HomeViewModel.sharedFileProcessingMutex.withLock {
                        HomeViewModel.currentlyProcessingFileId = null
                    }
                    viewModel.analyticsHelper.logUpgradePromptShown(
                        limit = UsageCounterType.SHARE_TO_APP_IMPORTS.key,
                        surface = "share"
                    )
                    withContext(Dispatchers.Main, HomeViewModelObserveSharedFilesClosure1x3x5(viewModel))
                }
            } else {
                // Duration validation failed
                viewModel.trackShareImportFailed(validationResult.analyticsReason)
                // Frees the claim on validation failure, as the other branches do, before the
                // Main-thread signal.
                HomeViewModel.sharedFileProcessingMutex.withLock {
                    HomeViewModel.currentlyProcessingFileId = null
                }
                withContext(Dispatchers.Main, HomeViewModelObserveSharedFilesClosure1x3x7(viewModel))
            }
        }
    }
}
