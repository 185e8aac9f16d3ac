package com.peldedex.zentetro.presentation.ui.component.clipboard

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateListOf
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Central "Copied" presenter.
 *
 * It keeps a list of registered snackbar hosts plus a [base] fallback host used when none is
 * registered. New snackbars go to the most recently registered host.
 *
 * Holds no composition state of its own; it is `@Stable` so it is safe to pass through Compose
 * locals.
 */
@Stable
class CopyConfirmationController(val base: SnackbarHostState = SnackbarHostState()) {

  private val hosts = mutableStateListOf<SnackbarHostState>()

  // Detached scope for the fire-and-forget [post] path; [confirm] runs on the caller's scope.
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /** Registers a currently-composed host; the most recently registered one receives new snackbars. */
  fun register(host: SnackbarHostState) {
    // Removing before adding keeps each host listed once and moves a re-registered host to the
    // end, so it becomes the active one again.
    hosts.remove(host)
    hosts.add(host)
  }

  /** Removes a registered host and dismisses its current snackbar. */
  fun unregister(host: SnackbarHostState) {
    hosts.remove(host)
    // Dismissing here keeps a snackbar from staying on screen on a host that no longer receives
    // new messages.
    host.currentSnackbarData?.dismiss()
  }

  /**
   * Shows [message] as a short snackbar on the active host. Dismissing any active snackbar first
   * preserves the "latest copy wins" behaviour.
   */
  suspend fun confirm(message: String) {
    // With no registered host, messages fall back to base, so confirm never lacks a target.
    val host = hosts.lastOrNull() ?: base
    // showSnackbar queues behind a visible snackbar; dismissing first lets the newest message show
    // at once.
    host.currentSnackbarData?.dismiss()
    host.showSnackbar(message, duration = SnackbarDuration.Short)
  }

  /** Fire-and-forget [CopyConfirmationController.confirm] used by call sites without a composable awaiting scope. */
  fun post(message: String) {
    scope.launch {
      try {
        confirm(message)
      } catch (ce: CancellationException) {
        throw ce
      } catch (e: Exception) {
        Napier.w("CopyConfirmation.post failed: ${e.message}")
      }
    }
  }
}
