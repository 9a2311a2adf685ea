/*
 * Holds one app-wide showcase repository, created when the object is first used.
 */
package yo.lib.model.repository

import yo.lib.model.landscape.LandscapeShowcaseRepository

object YoRepository {
    val showcaseRepository = LandscapeShowcaseRepository()
}
