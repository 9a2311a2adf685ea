/*
 * Maps showcase rows to ShowcaseEntity and writes them back through the shared driver. Every
 * column except server_json is read with a non-null assertion, matching the table's NOT NULL
 * columns. insertShowcase replaces the whole row that has the same id and then notifies live
 * selectShowcases queries.
 */
package data.entity

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The stored landscape showcase: the server's JSON of it and when it was last checked.
 */
data class ShowcaseEntity(
    val id: Long,
    val timestamp: String,
    val groupCount: Long,
    val flags: Long,
    val versionCheckTimestamp: Long,
    val serverJson: String?
)

class ShowcaseQueries(private val driver: SqlDriver) : TransacterImpl(driver) {
    private val selectShowcases = CopyOnWriteArrayList<Query<*>>()

    /**
     * Rows come back in ascending id order.
     */
    fun selectShowcases(): Query<ShowcaseEntity> = Query(201, selectShowcases, driver,
        "SELECT id, timestamp, group_count, flags, version_check_timestamp, server_json FROM showcase ORDER BY id") { cursor ->
        ShowcaseEntity(cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!, cursor.getLong(3)!!,
            cursor.getLong(4)!!, cursor.getString(5))
    }

    fun insertShowcase(entity: ShowcaseEntity) {
        driver.execute(202, "INSERT OR REPLACE INTO showcase (id, timestamp, group_count, flags, version_check_timestamp, server_json) VALUES (?, ?, ?, ?, ?, ?)", 6) {
            bindLong(1, entity.id)
            bindString(2, entity.timestamp)
            bindLong(3, entity.groupCount)
            bindLong(4, entity.flags)
            bindLong(5, entity.versionCheckTimestamp)
            // A null serverJson is bound as SQL NULL, which the server_json column allows.
            bindString(6, entity.serverJson)
        }
        notifyQueries(202) { selectShowcases }
    }
}
