/*
 * A suspending no-argument callback whose invocation does nothing and returns at once.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

internal class NoteFeedbackControllerClosure : suspend () -> Unit {

    override suspend fun invoke() {
        // No-op.
    }
}
