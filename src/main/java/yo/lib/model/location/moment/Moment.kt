package yo.lib.model.location.moment

/**
 * The time that is shown: now (live), or a time the user picked.
 */
class Moment {
    var time = 0L

    /**
     * Time 0 means live, not the epoch.
     */
    fun isLive(): Boolean = time == 0L
}
