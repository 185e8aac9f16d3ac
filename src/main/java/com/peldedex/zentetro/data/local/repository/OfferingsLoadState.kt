package com.peldedex.zentetro.data.local.repository

/**
 * Tri-state of the offerings fetch: still loading, loaded, or unavailable.
 */
enum class OfferingsLoadState { LOADING, LOADED, UNAVAILABLE }
