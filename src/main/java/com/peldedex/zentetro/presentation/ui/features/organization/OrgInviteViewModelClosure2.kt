/*
 * A second suspending no-argument function object whose result is also always null.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

internal class OrgInviteViewModelClosure2 : suspend () -> String? {
    override suspend fun invoke(): String? {
        return null
    }
}
