package com.peldedex.zentetro.data.local.repository.record

sealed interface PullMode {
    /** Full pull of all rows. */
    object Full : PullMode {
        /**
         * Gives a stable readable name in logs, since an object has no data-class toString.
         */
        override fun toString(): String = "Full"
    }
    /** Delta pull: only rows touched since the previous watermark. */
    data class Delta(val sinceIso: String) : PullMode
}
