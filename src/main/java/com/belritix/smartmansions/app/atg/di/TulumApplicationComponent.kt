/*
 * Dagger singleton component for the Tulum flavour, built from ApplicationModule; its factory
 * takes the Context and binds it into the graph for any binding that needs one.
 */
package com.belritix.smartmansions.app.atg.di

import android.content.Context
import com.belritix.smartmansions.app.di.ApplicationComponent
import com.belritix.smartmansions.app.di.ApplicationModule
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface TulumApplicationComponent : ApplicationComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): TulumApplicationComponent
    }
}
