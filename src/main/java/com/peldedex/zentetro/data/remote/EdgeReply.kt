package com.peldedex.zentetro.data.remote
