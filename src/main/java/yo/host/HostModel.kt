package yo.host

import yo.lib.mp.model.location.LocationManager

/**
 * The app's model of the user's world.
 */
class HostModel {
  /**
   * One location manager for the life of the model.
   */
  private val locationManager = LocationManager()

  fun getLocationManager(): LocationManager = locationManager
}
