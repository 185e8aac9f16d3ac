/*
 * Adapts ShareManager to ShareTextPort, passing the nullable title through as it is.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.platform.share.ShareManager

class PlatformShareTextPort(private val manager: ShareManager) : ShareTextPort {
    override suspend fun shareText(text: String, title: String?) {
        manager.shareText(text, title)
    }
}
