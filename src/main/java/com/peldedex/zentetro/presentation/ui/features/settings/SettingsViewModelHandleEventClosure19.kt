/*
 * Satisfies a suspend () -> Unit parameter with an invoke that returns immediately.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

// No-op action.
internal class SettingsViewModelHandleEventClosure19 : suspend () -> Unit {
    override suspend fun invoke() {
    }
}
