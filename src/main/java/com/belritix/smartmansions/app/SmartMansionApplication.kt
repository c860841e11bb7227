package com.belritix.smartmansions.app

import android.app.Application
import com.belritix.smartmansions.app.di.ApplicationComponent

/**
 * Base of both application flavours; each builds its own Dagger graph in initializeComponent.
 */
abstract class SmartMansionApplication : Application() {

    lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        initializeComponent()
    }

    abstract fun initializeComponent()
}
