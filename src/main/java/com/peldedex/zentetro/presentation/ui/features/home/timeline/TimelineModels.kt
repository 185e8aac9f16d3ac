package com.peldedex.zentetro.presentation.ui.features.home.timeline
