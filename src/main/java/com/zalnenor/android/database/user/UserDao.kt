/*
 * Room DAO for the user database; it declares no query methods.
 */
package com.zalnenor.android.database.user

import androidx.room.Dao

@Dao
interface UserDao
