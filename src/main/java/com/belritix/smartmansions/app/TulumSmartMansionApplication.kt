/*
 * Builds its applicationComponent from DaggerTulumApplicationComponent, a separate Dagger graph in
 * the atg package, passing itself to the factory; onCreate adds nothing to the base.
 */
package com.belritix.smartmansions.app

import com.belritix.smartmansions.app.atg.di.DaggerTulumApplicationComponent

class TulumSmartMansionApplication : SmartMansionApplication() {

    public override fun onCreate() {
        super.onCreate()
    }

    override fun initializeComponent() {
        applicationComponent = DaggerTulumApplicationComponent.factory().create(this)
    }

    companion object {
        private val LOG_TAG = TulumSmartMansionApplication::class.java.simpleName
    }
}
