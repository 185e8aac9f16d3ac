package com.peldedex.zentetro.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleEventObserver as AndroidxLifecycleEventObserver

/**
 * Calls [onResume], [onPause] and [onStop] as [lifecycleOwner] reaches those events, for as long
 * as the caller stays in composition; the latest callbacks are used without re-registering.
 */
@Composable
fun LifecycleEventObserver(
    lifecycleOwner: LifecycleOwner,
    onResume: () -> Unit,
    onPause: () -> Unit,
    onStop: () -> Unit,
) {
    val resume by rememberUpdatedState(onResume)
    val pause by rememberUpdatedState(onPause)
    val stop by rememberUpdatedState(onStop)
    // Keyed on the owner only: a new owner moves the observer over, and changed callbacks do not
    // restart the effect.
    DisposableEffect(lifecycleOwner) {
        val observer = AndroidxLifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> resume()
                Lifecycle.Event.ON_PAUSE -> pause()
                Lifecycle.Event.ON_STOP -> stop()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing on dispose stops the owner from holding and calling this observer after the
        // caller leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
