package com.peldedex.zentetro.presentation.ui.features.organization

/**
 * Nav arguments for the organization invite screen.
 *
 * @property orgId Optional organization ID.
 */
data class OrgInviteArgs(val orgId: String?)
