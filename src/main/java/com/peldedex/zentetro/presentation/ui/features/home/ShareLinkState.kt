/*
 * Holds a share URL and three flags; by default the URL is null and every flag is false.
 */
package com.peldedex.zentetro.presentation.ui.features.home

data class ShareLinkState(
    val shareUrl: String? = null,
    val isShareEnabled: Boolean = false,
    val isShareLinkLoading: Boolean = false,
    val showShareLinkSheet: Boolean = false,
)
