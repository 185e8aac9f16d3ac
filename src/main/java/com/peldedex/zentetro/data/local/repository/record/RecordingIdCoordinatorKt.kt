package com.peldedex.zentetro.data.local.repository.record
