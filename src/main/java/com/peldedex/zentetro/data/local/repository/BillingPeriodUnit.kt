/*
 * Units of a billing period, plus an UNKNOWN value.
 */
package com.peldedex.zentetro.data.local.repository

public enum class BillingPeriodUnit {
  DAY,
  WEEK,
  MONTH,
  YEAR,
  UNKNOWN
}
