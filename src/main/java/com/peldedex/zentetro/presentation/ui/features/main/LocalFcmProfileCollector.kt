/*
 * Sends each non-null stored FCM token to the account repository, at most once per cooldown window
 * counted from the view model's last successful update time. Failures are logged and do not move
 * that time.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Clock

internal class LocalFcmProfileCollector(private val viewModel: MainViewModel) : FlowCollector<String?> {
    override suspend fun emit(storedToken: String?) {
        Napier.d(message = "FCM storedToken: $storedToken")

        storedToken ?: return
        val currentTime = Clock.System.now().toEpochMilliseconds()

        // Both sides are in milliseconds: with a 60000 ms cooldown and the last update 45000 ms
        // ago, the update is skipped.
        if (currentTime - viewModel.lastFcmUpdateTime >= viewModel.fcmUpdateCooldown) {
            try {
                viewModel.accountRepository.updateUserFcmToken(fcmToken = storedToken)
                // The timestamp is set only after success, so a failed call can be retried on the
                // next emission without waiting.
                viewModel.lastFcmUpdateTime = currentTime
                Napier.d(message = "Successfully updated FCM token")
            } catch (exception: Exception) {
                Napier.e(message = "Failed to update FCM token: ${exception.message}", throwable = exception)
            }
        } else {
            // Integer division truncates: 15500 ms left is logged as 15s.
            val remainingTime =
                (viewModel.fcmUpdateCooldown - (currentTime - viewModel.lastFcmUpdateTime)) / 1000
            Napier.d(message = "Skipping FCM token update due to rate limiting. Wait ${remainingTime}s more")
        }
    }
}
