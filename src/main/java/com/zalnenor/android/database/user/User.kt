/*
 * Room entity User whose only column is the integer primary key id.
 */
package com.zalnenor.android.database.user

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class User(@PrimaryKey val id: Int)
