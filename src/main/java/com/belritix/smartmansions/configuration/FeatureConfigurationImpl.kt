/*
 * Adds no members to FeatureConfiguration; Dagger constructs it through the injectable
 * constructor.
 */
package com.belritix.smartmansions.configuration

import javax.inject.Inject

class FeatureConfigurationImpl @Inject constructor() : FeatureConfiguration
