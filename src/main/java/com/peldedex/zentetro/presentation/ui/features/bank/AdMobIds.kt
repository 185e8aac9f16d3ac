/*
 * Supplies one rewarded ad unit ID per platform, choosing by isDebug() between fixed literals and
 * BuildKonfig values.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.platform.isDebug

// Debug builds use Google's sample rewarded ad units.
object AdMobIds {
    /**
     * Set once when the object initializes, not on each access.
     */
    val androidRewardedAdId: String = if (isDebug()) "ca-app-pub-3940256099942544/5224354917"
    else BuildKonfig.ANDROID_ADMOB_REWARDED_AD_ID

    val iOSRewardedAdId: String = if (isDebug()) "ca-app-pub-3940256099942544/1712485313"
    else BuildKonfig.IOS_ADMOB_REWARDED_AD_ID
}
