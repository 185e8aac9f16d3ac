/*
 * Holds the signed-in user id and an optional organization id.
 */
package com.peldedex.zentetro.presentation.ui.features.outlook

data class UserSession(val userId: String, val orgId: String?)
