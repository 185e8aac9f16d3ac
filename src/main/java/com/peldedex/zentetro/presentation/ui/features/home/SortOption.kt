/*
 * Six sort orders: time, duration and name, each descending or ascending.
 */
package com.peldedex.zentetro.presentation.ui.features.home

enum class SortOption{TIME_DESC, TIME_ASC, DURATION_DESC, DURATION_ASC, NAME_DESC, NAME_ASC}
