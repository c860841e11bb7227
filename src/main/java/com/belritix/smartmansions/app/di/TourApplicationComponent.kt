/*
 * Dagger singleton component for the tour flavour, built from ApplicationModule, whose factory
 * binds the given Context into the graph.
 */
package com.belritix.smartmansions.app.di

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface TourApplicationComponent : ApplicationComponent {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): TourApplicationComponent
    }
}
