package com.peldedex.zentetro.domain.model.analytics

/**
 * What the app should *do* given the user's stored choice, the jurisdiction, and the sampling
 * config. Computed purely by [ReplayConsentRules].
 *
 * @property captureAllowed arm Session Replay for this launch. `false` while consent is unknown in a
 *   consent region (we wait for the dialog) or after an explicit deny.
 * @property askUser show the consent dialog *now*. Only `true` while the choice is
 *   [UNSET][ReplayConsentChoice.UNSET] and opt-in is required.
 * @property recordThisLaunch whether *this* launch is one of the sampled sessions. `false` for a
 *   denied user or when the launch is sampled out.
 */
data class ReplayConsentDecision(
    val captureAllowed: Boolean,
    val askUser: Boolean,
    val recordThisLaunch: Boolean,
)
