package yo.lib.model.appdata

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
    @Test
    fun marksFileUsageUntilNowPlusTheAge() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication())
        val expected = TimeUtil.getCurrentGmtTime() + AppdataRepository.TEXTURE_EXPIRATION_AGE_MS
        AppdataRepository().markFileUsage("textures/pencil.png", AppdataRepository.TEXTURE_EXPIRATION_AGE_MS)
        var entities = emptyList<data.entity.AppdataFileEntity>()
        TestLoop.until {
            val load = LoadAppdataFileEntities().apply { start() }
            TestLoop.until { load.isFinished }
            entities = load.entities
            entities.isNotEmpty()
        }
        assertEquals("textures/pencil.png", entities.single().filePath)
        assertEquals(expected / 1000.0, TimeUtil.parseTime(entities.single().expirationGmt) / 1000.0, 2.0)
    }
}
