package com.peldedex.zentetro.analytics

/**
 * Constants for AppsFlyer event names
 */
object AppsflyerEvents {
    // Pre-defined AppsFlyer event names
    const val COMPLETE_REGISTRATION = "af_complete_registration"
    /**
     * These names are passed verbatim as AppsFlyer event names.
     */
    const val LOGIN = "af_login"
    const val PURCHASE = "af_purchase"
    const val INITIATED_CHECKOUT = "af_initiated_checkout"
    const val TUTORIAL_COMPLETION = "af_tutorial_completion"
    const val SEARCH = "af_search"
    const val ADD_TO_CART = "af_add_to_cart"
}
