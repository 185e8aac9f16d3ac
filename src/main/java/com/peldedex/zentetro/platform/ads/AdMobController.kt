package com.peldedex.zentetro.platform.ads

/**
 * Interface for AdMob controllers.
 */
interface AdMobController {
    /** Callback notified with whether a rewarded ad is loaded and ready to show. */
    var isRewardedAdLoaded: (Boolean) -> Unit

    /** Start loading a rewarded ad. */
    fun loadRewardedAd()

    /** Show the loaded rewarded ad. [onRewardEarned] is called with the reward amount after the user earns it. */
    fun showRewardedAd(onRewardEarned: (rewardAmount: Int) -> Unit)
}
