package com.peldedex.zentetro.presentation.ui.features.transcript

/** Which trigger UI a platform shows. */
enum class ReviewAskStyle { SYSTEM_SHEET, TWO_STEP }
