/*
 * Checks that marking the same file as used again rewrites its single stored row with a later
 * expiration rather than adding a second row.
 */
package yo.lib.model.appdata

import data.entity.AppdataFileEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.ContextProvider
import rs.lib.mp.TestLoop
import rs.lib.mp.time.TimeUtil

@RunWith(RobolectricTestRunner::class)
class AppdataRepositoryTest {
    /**
     * Starts a fresh load task on each call and runs the loop until it finishes, so each call sees
     * the rows as stored at that moment.
     */
    private fun entities(): List<AppdataFileEntity> {
        val load = LoadAppdataFileEntities().apply { start() }
        TestLoop.until { load.isFinished }
        return load.entities
    }

    @Test
    fun eachUseOfAFilePushesItsExpiryForward() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication())
        val week = AppdataRepository.TEXTURE_EXPIRATION_AGE_MS
        AppdataRepository().markFileUsage("textures/pencil.png", week)
        TestLoop.until { entities().isNotEmpty() }
        val first = entities().single().expirationGmt
        // Taken before the second mark, so the stored value may be slightly later. The final check
        // compares seconds with a tolerance of two.
        val expected = TimeUtil.getCurrentGmtTime() + 2 * week
        AppdataRepository().markFileUsage("textures/pencil.png", 2 * week)
        TestLoop.until { entities().single().expirationGmt != first }
        assertEquals("textures/pencil.png", entities().single().filePath)
        assertEquals(expected / 1000.0, TimeUtil.parseTime(entities().single().expirationGmt) / 1000.0, 2.0)
    }
}
