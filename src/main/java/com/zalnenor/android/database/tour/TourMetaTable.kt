/*
 * Room entity TourMetaTable whose only column is the integer primary key id.
 */
package com.zalnenor.android.database.tour

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class TourMetaTable(@PrimaryKey val id: Int)
