/*
 * Returns the cached Database while the files folder path stays the same; otherwise it opens a new
 * driver on app.db there. A new file reads user_version 0, so the tables are created and the
 * schema version is stamped, and later opens skip creation. The method is synchronized, so two
 * callers cannot open the file at the same moment.
 */
package data.core.storage.sql.access

import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import data.core.storage.sql.Database
import rs.lib.mp.ContextProvider
import java.io.File

/**
 * Opens the app's database, a file in its files folder, once for the app.
 */
object DatabaseAccess {
    private var database: Database? = null
    private var path: String? = null

    @Synchronized
    fun getDatabase(): Database {
        val file = File(ContextProvider.getContext().filesDir, "app.db")
        database?.let { if (file.path == path) return it }
        val driver = JdbcSqliteDriver("jdbc:sqlite:" + file.path)
        val version = driver.executeQuery(null, "PRAGMA user_version", 0).use { if (it.next()) it.getLong(0) else 0L }
        if (version == 0L) {
            Database.Schema.create(driver)
            driver.execute(null, "PRAGMA user_version = ${Database.Schema.version}", 0)
        }
        path = file.path
        return Database(driver).also { database = it }
    }
}
