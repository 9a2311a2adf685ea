/*
 * The download starts at once and its task is returned, so callers can listen for its finish. The
 * server origin can be replaced through ServerSettings. Task.finish runs this callback before
 * onFinishSignal's listeners, so a listener such as the weather load in Host already finds the
 * info.
 */
package yo.host.work

import rs.lib.mp.Logger
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.network.ServerSettings
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Downloads a location's info from the location server into LocationInfoCollection, and hands
 * back the download's task.
 */
object DownloadLocationInfoWorker {
  fun start(locationId: String, reason: String): JsonDownloadTask {
    Logger.log("DownloadLocationInfoWorker.start(), locationId=$locationId, reason=$reason")
    val task = JsonDownloadTask(ServerSettings.resolve("https://location.app.example/api/location/$locationId"))
    task.onFinishCallback = object : Task.Callback {
      override fun onFinish(e: TaskEvent) {
        val json = task.jsonObject
        // A failed, cancelled or bodiless download stores nothing.
        if (task.isSuccess() && json != null) LocationInfoCollection.put(LocationInfo(locationId, json))
      }
    }
    task.start()
    return task
  }
}
