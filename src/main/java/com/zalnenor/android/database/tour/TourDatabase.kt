package com.zalnenor.android.database.tour

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TourMetaTable::class], version = 1, exportSchema = false)
abstract class TourDatabase : RoomDatabase() {
    abstract fun tourDao(): TourDao

    companion object {
        @Volatile
        private var INSTANCE: TourDatabase? = null

        /**
         * Returns the process-wide database instance, creating it on first use.
         */
        fun getTourDatabase(context: Context): TourDatabase {

            // Fast path without locking; @Volatile makes a published instance visible to other
            // threads.
            INSTANCE?.let { return it }

            // The instance is checked again inside the lock, so two threads passing the fast path
            // together still get one database.
            synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is used so the singleton does not hold on to an
                // Activity.
                val database = Room.databaseBuilder(
                    context.applicationContext,
                    TourDatabase::class.java, "tour_table"
                ).allowMainThreadQueries().build()
                INSTANCE = database
                return database
            }
        }
    }


}
