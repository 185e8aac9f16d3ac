/*
 * Collects string keys for event parameters in one object, grouped by purpose; as const vals they
 * are inlined as literals wherever the code references them.
 */
package com.peldedex.zentetro.analytics

object AppsflyerParams {
    // Common attribution params
    const val REGISTRATION_METHOD = "af_registration_method"

    // Purchase params
    const val REVENUE = "af_revenue"
    const val PRICE = "af_price"
    const val CURRENCY = "af_currency"

    // Content params
    const val CONTENT_ID = "af_content_id"
    const val CONTENT_TYPE = "af_content_type"
    const val ORDER_ID = "af_order_id"
    const val QUANTITY = "af_quantity"

    // Search params
    const val SEARCH_STRING = "af_search_string"
}
