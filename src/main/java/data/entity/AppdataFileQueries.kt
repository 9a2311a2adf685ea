/*
 * Reads and writes appdata_file rows as AppdataFileEntity through the shared driver. insertFile
 * replaces any row with the same path, because file_path is the primary key. After writing, it
 * tells live selectFiles queries to run again.
 */
package data.entity

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A file of the app's data and the time after which it may be deleted.
 */
data class AppdataFileEntity(val filePath: String, val expirationGmt: String)

class AppdataFileQueries(private val driver: SqlDriver) : TransacterImpl(driver) {
    private val selectFiles = CopyOnWriteArrayList<Query<*>>()

    fun selectFiles(): Query<AppdataFileEntity> =
        Query(101, selectFiles, driver, "SELECT file_path, expiration_gmt FROM appdata_file") { cursor ->
            AppdataFileEntity(cursor.getString(0)!!, cursor.getString(1)!!)
        }

    fun insertFile(filePath: String, expirationGmt: String) {
        // The 2 is the parameter count; bindString slots start at 1 and follow the order of the
        // VALUES list.
        driver.execute(102, "INSERT OR REPLACE INTO appdata_file (file_path, expiration_gmt) VALUES (?, ?)", 2) {
            bindString(1, filePath)
            bindString(2, expirationGmt)
        }
        notifyQueries(102) { selectFiles }
    }
}
