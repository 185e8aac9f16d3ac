/*
 * Offers one rating entry point; calling openAppStoreRating currently has no effect.
 */
package com.peldedex.zentetro.platform.rate

class RateManager {
    fun openAppStoreRating() {
    }
}
