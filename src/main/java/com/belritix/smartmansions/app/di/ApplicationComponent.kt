package com.belritix.smartmansions.app.di

import com.zalnenor.android.location.ForegroundOnlyLocationService

/**
 * What every flavour's component offers the application.
 */
interface ApplicationComponent {
    fun inject(service: ForegroundOnlyLocationService)
}
