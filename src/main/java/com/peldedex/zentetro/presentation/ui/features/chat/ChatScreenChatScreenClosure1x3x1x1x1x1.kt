/*
 * Suspending callback that closes the drawer passed in at construction when invoked; the scope
 * argument goes unused.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

internal class ChatScreenChatScreenClosure1x3x1x1x1x1(
    private val drawerState: DrawerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
