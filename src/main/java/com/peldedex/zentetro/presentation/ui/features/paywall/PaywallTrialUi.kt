/*
 * Decides whether the paywall shows a free trial toggle.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.platform.model.AppPlatform

object PaywallTrialUi {
    fun showsTrialToggle(
        os: AppPlatform,
        hasFreeTrialOption: Boolean
    ): Boolean {
        // Returns false on iOS, even when a trial is offered.
        return os != AppPlatform.IOS && hasFreeTrialOption
    }
}
