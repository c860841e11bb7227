/*
 * Room DAO for the tour database; it declares no query methods.
 */
package com.zalnenor.android.database.tour

import androidx.room.Dao

@Dao
interface TourDao
