/*
 * Suspending function object that takes no input and always resolves to null.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

internal class OrgInviteViewModelClosure : suspend () -> String? {
    override suspend fun invoke(): String? {
        return null
    }
}
