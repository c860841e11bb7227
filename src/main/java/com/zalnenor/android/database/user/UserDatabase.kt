/*
 * Keeps one lazily built Room database file named user_table, holding the User entity, for the
 * whole process. Callers reach the data through userDao.
 */
package com.zalnenor.android.database.user

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao

    companion object {
        @Volatile
        private var INSTANCE: UserDatabase? = null

        fun getUserDatabase(context: Context): UserDatabase {

            // This check takes no lock. @Volatile makes a database stored by another thread
            // visible here.
            INSTANCE?.let { return it }

            // A second null check inside the lock, so concurrent first calls share one database.
            synchronized(this) {
                INSTANCE?.let { return it }
                // Passing the application context avoids holding an Activity.
                // allowMainThreadQueries stops Room from throwing when DAO calls run on the UI
                // thread.
                val database = Room.databaseBuilder(
                    context.applicationContext,
                    UserDatabase::class.java, "user_table"
                ).allowMainThreadQueries().build()
                INSTANCE = database
                return database
            }
        }
    }


}
