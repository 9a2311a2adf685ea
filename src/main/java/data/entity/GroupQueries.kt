package data.entity

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A showcase group as stored: its local model's JSON, one row a group id.
 */
data class GroupEntity(val id: Long, val groupId: Long, val showcaseId: Long, val serverJson: String, val json: String)

class GroupQueries(private val driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Queries made by selectGroups, each told to re-run after a write.
     */
    private val selectGroups = CopyOnWriteArrayList<Query<*>>()

    fun selectGroups(): Query<GroupEntity> =
        Query(301, selectGroups, driver, "SELECT id, group_id, showcase_id, server_json, json FROM landscape_group ORDER BY id") { cursor ->
            GroupEntity(cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!, cursor.getString(3)!!, cursor.getString(4)!!)
        }

    /**
     * Writes each group, in place of the row of the same group id; the entities' row ids are not
     * used. Its caller runs it inside the transaction that also writes the showcase.
     */
    fun insertGroups(entities: List<GroupEntity>) {
        // An empty list writes nothing, yet listeners are still notified.
        for (entity in entities) {
            driver.execute(302, "INSERT OR REPLACE INTO landscape_group (group_id, showcase_id, server_json, json) VALUES (?, ?, ?, ?)", 4) {
                bindLong(1, entity.groupId)
                bindLong(2, entity.showcaseId)
                bindString(3, entity.serverJson)
                bindString(4, entity.json)
            }
        }
        // Listeners are notified once, after every row has been written.
        notifyQueries(302) { selectGroups }
    }

    /**
     * Keeps the row id, so the group keeps its place in selectGroups; an unknown group id changes
     * no row.
     */
    fun updateGroup(groupId: Long, showcaseId: Long, serverJson: String, json: String) {
        driver.execute(303, "UPDATE landscape_group SET showcase_id = ?, server_json = ?, json = ? WHERE group_id = ?", 4) {
            bindLong(1, showcaseId)
            bindString(2, serverJson)
            bindString(3, json)
            bindLong(4, groupId)
        }
        notifyQueries(303) { selectGroups }
    }
}
