/*
 * Implements AdMobController with empty bodies, so nothing loads or shows.
 */
package com.peldedex.zentetro.platform.ads

/**
 * No-op implementation of [AdMobController].
 */
class NoOpAdMobController : AdMobController {
    override var isRewardedAdLoaded: (Boolean) -> Unit = {}
    override fun loadRewardedAd() {}
    /**
     * Callers never receive onRewardEarned here.
     */
    override fun showRewardedAd(onRewardEarned: (rewardAmount: Int) -> Unit) {}
}
