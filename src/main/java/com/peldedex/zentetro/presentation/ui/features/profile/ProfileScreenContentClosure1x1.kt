/*
 * Maps each effect from the view model to a snackbar message, using three texts fixed when the
 * class is built. Once started as a suspend function, it keeps collecting effects until its
 * coroutine ends.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/** Shows a snackbar for each effect the view model emits. */
internal class ProfileScreenContentClosure1x1(
  private val viewModel: ProfileViewModel,
  private val snackbar: SnackbarHostState,
  private val savedText: String,
  private val failedText: String,
  private val codeSentText: String,
): suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Each showSnackbar call suspends until its snackbar leaves the screen, so later effects wait
    // their turn in order.
    viewModel.uiEffect.collect { effect ->
      when (effect) {
        ProfileContract.Effect.Saved -> {
          snackbar.showSnackbar(message = savedText)
        }

        ProfileContract.Effect.SaveFailed -> {
          snackbar.showSnackbar(message = failedText)
        }

        ProfileContract.Effect.EmailCodeSent -> {
          snackbar.showSnackbar(message = codeSentText)
        }
      }
    }
  }
}
