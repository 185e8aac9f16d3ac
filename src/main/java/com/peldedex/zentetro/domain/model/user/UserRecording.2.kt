/*
 * Holds one top-level constant, 20,000, the limit for device-local recording ids.
 */
package com.peldedex.zentetro.domain.model.user

const val DEVICE_LOCAL_RECORDING_ID_LIMIT = 20_000
