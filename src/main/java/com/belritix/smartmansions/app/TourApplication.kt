/*
 * Application subclass that builds applicationComponent from the Dagger-generated
 * DaggerTourApplicationComponent factory, passing itself in; onCreate adds nothing to the base.
 */
package com.belritix.smartmansions.app

import com.belritix.smartmansions.app.di.DaggerTourApplicationComponent

class TourApplication : SmartMansionApplication() {

    public override fun onCreate() {
        super.onCreate()
    }

    override fun initializeComponent() {
        applicationComponent = DaggerTourApplicationComponent.factory().create(this)
    }

    companion object {
        private val LOG_TAG = TourApplication::class.java.simpleName
    }
}
