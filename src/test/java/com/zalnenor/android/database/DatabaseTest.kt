/*
 * Checks that TourDatabase and UserDatabase each hand out one shared instance, even when first
 * asked for from several threads at once, and that each instance's schema holds its entity's
 * table.
 */
package com.zalnenor.android.database

import androidx.room.RoomDatabase
import com.zalnenor.android.database.tour.TourDatabase
import com.zalnenor.android.database.user.UserDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private val context = RuntimeEnvironment.getApplication()

    /** First calls from several threads at once, then one more: all get the same database. */
    private fun <T : RoomDatabase> assertOneDatabase(get: () -> T, table: String): T {
        val threads = 4
        // The barrier releases all four callables together, so their first calls to get race; two
        // databases built in the race would leave two entries in the set.
        val barrier = CyclicBarrier(threads)
        val executor = Executors.newFixedThreadPool(threads)
        val databases = executor.invokeAll(List(threads) { Callable { barrier.await(); get() } }).map { it.get() }
        executor.shutdown()
        // The four results must collapse to one instance, and a further call after the race must
        // return that same one.
        assertEquals(setOf(get()), databases.toSet())
        // Opening the readable database makes Room create the schema, so sqlite_master lists the
        // entity table.
        databases[0].openHelper.readableDatabase
            .query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table))
            .use { assertEquals(1, it.count) }
        return databases[0]
    }

    @Test
    fun eachDatabaseIsOneProcessWideInstanceWithItsTableAndDao() {
        // Table names are the entity class names, which Room uses when no table name is given.
        assertNotNull(assertOneDatabase({ TourDatabase.getTourDatabase(context) }, "TourMetaTable").tourDao())
        assertNotNull(assertOneDatabase({ UserDatabase.getUserDatabase(context) }, "User").userDao())
    }
}
