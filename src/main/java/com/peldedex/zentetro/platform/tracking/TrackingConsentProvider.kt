package com.peldedex.zentetro.platform.tracking

/**
 * Holds the tracking consent status reported by the platform layer.
 *
 * [authorized] is `null` until [resolved] has been called.
 */
object TrackingConsentProvider {

    /** `null` = not yet resolved, `true` = authorized, `false` = denied */
    var authorized: Boolean? = null
        private set

    /**
     * Records the consent result and notifies [onResolved].
     * @param authorized `true` if tracking is authorized, `false` otherwise.
     */
    fun resolved(authorized: Boolean) {
        // The value is stored before the callback runs, so a callback that reads authorized sees
        // the new result.
        this.authorized = authorized
        // A callback set after this call is not run for the earlier result.
        onResolved?.invoke()
    }

    /**
     * Optional callback invoked immediately after [resolved] is called.
     */
    var onResolved: (() -> Unit)? = null
}
