/*
 * Location update intervals in milliseconds; the fastest is half, 5 000 ms.
 */
package com.belritix.smartmansions

object AppConstants {
    const val UPDATE_INTERVAL_IN_MILLISECONDS = 10_000L
    const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
}
