/*
 * Dagger module supplying app-wide objects from a Context that the component must bind. Requests
 * for FeatureConfiguration and SharedPreferences are served by FeatureConfigurationImpl and
 * SharedPreferencesManager, which Dagger builds itself. TourGeofenceTracker is the only @Singleton
 * here, so there is one instance per component; the other providers are unscoped and run on every
 * injection. The preferences file name is injected as a String under the "preference_file_name"
 * qualifier.
 */
package com.belritix.smartmansions.app.di

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import com.belritix.smartmansions.configuration.FeatureConfiguration
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl
import com.belritix.smartmansions.service.TourGeofenceTracker
import com.belritix.smartmansions.utils.DialogFactory
import com.belritix.smartmansions.utils.SharedPreferencesManager
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton

@Module
class ApplicationModule {
    @Provides
    fun provideResources(context: Context): Resources {
        return context.resources
    }

    @Provides
    fun provideFeatureConfiguration(featureConfigurationImpl: FeatureConfigurationImpl): FeatureConfiguration {
        return featureConfigurationImpl
    }

    @Provides
    fun provideSharedPreferences(sharedPreferencesManager: SharedPreferencesManager): SharedPreferences {
        return sharedPreferencesManager
    }

    @Provides
    fun provideDialogFactory(): DialogFactory {
        return DialogFactory()
    }

    @Provides
    @Singleton
    fun provideTourGeofenceTracker(context: Context): TourGeofenceTracker {
        return TourGeofenceTracker(context)
    }

    @Provides
    @Named("preference_file_name")
    fun providePreferenceFileName(): String {
        return "smartmantionsprefsfile"
    }
}
