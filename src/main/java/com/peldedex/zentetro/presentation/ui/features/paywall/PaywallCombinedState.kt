/*
 * Wraps the value array from combine in typed properties, so a flow's position in the array
 * decides which property it fills.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.data.local.repository.OfferingsLoadState
import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails

// Latest values of the seven combined offering flows, read by position.
class PaywallCombinedState internal constructor(values: Array<Any?>) {
    /**
     * A hard cast, so a null or non-Boolean at index 0, 4 or 6 throws instead of falling back.
     */
    val isReady: Boolean = values[0] as Boolean

    @Suppress("UNCHECKED_CAST")
    val products: List<ProductDetails>? = values[1] as? List<ProductDetails>
    val winbackProduct: ProductDetails? = values[2] as? ProductDetails
    val basePriceMicros: Long? = values[3] as? Long
    val isMonthlyBase: Boolean = values[4] as Boolean
    val currencyDisclaimer: String? = values[5] as? String
    val offeringsState: OfferingsLoadState = values[6] as OfferingsLoadState
}
