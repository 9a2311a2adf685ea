/*
 * Wraps one SqlDriver, shared by one query object per table, and a Schema of version 1 that
 * creates the three tables. The tables' primary and unique keys decide which row each INSERT OR
 * REPLACE in the query classes replaces.
 */
package data.core.storage.sql

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import data.entity.AppdataFileQueries
import data.entity.GroupQueries
import data.entity.ShowcaseQueries

/**
 * The app's database and its queries.
 */
class Database(driver: SqlDriver) : TransacterImpl(driver) {
    val appdataFileQueries = AppdataFileQueries(driver)
    val showcaseQueries = ShowcaseQueries(driver)
    val groupQueries = GroupQueries(driver)

    object Schema : SqlDriver.Schema {
        override val version = 1

        override fun create(driver: SqlDriver) {
            driver.execute(null, "CREATE TABLE appdata_file (file_path TEXT NOT NULL PRIMARY KEY, expiration_gmt TEXT NOT NULL)", 0)
            driver.execute(null, """CREATE TABLE showcase (id INTEGER NOT NULL PRIMARY KEY, timestamp TEXT NOT NULL,
                group_count INTEGER NOT NULL, flags INTEGER NOT NULL, version_check_timestamp INTEGER NOT NULL, server_json TEXT)""", 0)
            // group_id is unique while id autoincrements, so replacing a group deletes its old row
            // and inserts a new one with a new id, which moves the group to the end of
            // selectGroups' order.
            driver.execute(null, """CREATE TABLE landscape_group (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                group_id INTEGER NOT NULL UNIQUE, showcase_id INTEGER NOT NULL, server_json TEXT NOT NULL, json TEXT NOT NULL)""", 0)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        }
    }
}
