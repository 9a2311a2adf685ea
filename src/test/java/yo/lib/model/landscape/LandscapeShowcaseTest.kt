/*
 * Runs the showcase repository and the landscape web client against a stub server that serves
 * files from a temporary folder. setUp copies stubs/data/showcase.json there. Because the server
 * reads its files at each request, the test edits that copy to change what the next load gets.
 * load waits for a repository task, and readSaved reads the stored showcase back through a second
 * LandscapeShowcaseRepository. Pointing yo.server at an address with no server makes loads fail.
 */
package yo.lib.model.landscape

import app.core.lib.model.server.auth.AuthTokens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.ContextProvider
import rs.lib.mp.TestLoop
import stubs.StubServer
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.landscape.api.common.LandscapeWebClient
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel
import yo.lib.model.repository.YoRepository
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LandscapeShowcaseTest {
    /**
     * A new folder for each test, so edits to the copy never reach stubs/data.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StubServer
    private val showcaseFile get() = File(folder.root, "showcase.json")
    private val repository = YoRepository.showcaseRepository

    @Before
    fun setUp() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication())
        File("stubs/data/showcase.json").copyTo(showcaseFile)
        server = StubServer(folder.root).start()
        System.setProperty("yo.server", server.origin)
    }

    @After
    fun tearDown() = server.stop()

    private fun load(forceVersionCheck: Boolean = false): LoadShowcaseTask {
        val task = repository.requestLoadShowcaseTask()
        task.forceVersionCheck = forceVersionCheck
        TestLoop.until { task.isFinished }
        return task
    }

    /**
     * Saving may finish after the load task, so the outer loop reads again until the stored
     * showcase has groupCount groups.
     */
    private fun readSaved(groupCount: Int): ShowcaseModel {
        val saved = LandscapeShowcaseRepository()
        TestLoop.until {
            val read = LandscapeShowcaseRepository.ReadTask(saved).apply { start() }
            TestLoop.until { read.isFinished }
            saved.showcaseModel.groups.size == groupCount
        }
        return saved.showcaseModel
    }

    @Test
    fun loadsChecksAndSavesTheShowcase() {
        System.setProperty("yo.server", "http://127.0.0.1:1")
        assertEquals(LoadShowcaseTask.ERROR_SHOWCASE_DOWNLOAD, load().error!!.getId())
        System.setProperty("yo.server", server.origin)

        val task = repository.requestLoadShowcaseTask()
        // Asking again while the first task is unfinished gives back the same task object.
        assertSame(task, repository.requestLoadShowcaseTask())
        TestLoop.until { task.isFinished }
        val model = repository.showcaseModel
        assertEquals(listOf(1L, 2L), model.groups.map { it.groupId })
        assertEquals(false, model.groups[0].localModel.isNew)
        readSaved(2)

        // The same version only refreshes the check time; the showcase is not downloaded again.
        val checked = model.versionCheckTimestamp
        showcaseFile.writeText(showcaseFile.readText().replace("\"likes\": 12", "\"likes\": 99"))
        assertEquals(true, load(forceVersionCheck = true).isSuccess())
        assertEquals(false, model.serverJsonString.contains("99"))
        assertEquals(true, model.versionCheckTimestamp > checked)
        assertEquals(false, model.groups[1].localModel.isNew)

        // Changes the version timestamp, strips the votes from landscape 102 and adds landscape
        // 103 after it, and puts a new group 3 with landscape 301 in front. The forced check must
        // therefore download again.
        showcaseFile.writeText(showcaseFile.readText().replace("2026-12-01T10:00:00Z", "2026-12-05T10:00:00Z")
            .replace("""{"id": 102, "likes": 5, "dislikes": 0}""", """{"id": 102}, {"id": 103}""")
            .replace("""  "groups": [""", """  "groups": [{"id": 3, "name": "New", "landscapes": [{"id": 301}]},"""))
        assertEquals(true, load(forceVersionCheck = true).isSuccess())
        assertEquals(listOf(3L, 1L, 2L), model.groups.map { it.groupId })
        // Only the new group is new and not yet notified; group 1, already known, stays not new.
        assertEquals(listOf(true, false), model.groups[0].localModel.let { listOf(it.isNew, it.isNotified) })
        assertEquals(false, model.groups[1].localModel.isNew)
        // Landscape 103, added to a known group, must end up flagged new in the collection, while
        // 301 and 101 are expected absent from it.
        TestLoop.until { LandscapeInfoCollection.get("landscape:103")?.isNew == true }
        assertNull(LandscapeInfoCollection.get("landscape:301"))
        assertNull(LandscapeInfoCollection.get("landscape:101"))
        val saved = readSaved(3).groups.single { it.groupId == 3L }.localModel
        assertEquals(listOf(true, false), listOf(saved.isNew, saved.isNotified))

        System.setProperty("yo.server", "http://127.0.0.1:1")
        // With the version check failing, the error is ERROR_VERSION_UPDATE rather than the
        // download error from the first load.
        assertEquals(LoadShowcaseTask.ERROR_VERSION_UPDATE, load(forceVersionCheck = true).error!!.getId())
    }

    @Test
    fun webClientVotesWithAToken() {
        val client = LandscapeWebClient()
        // The counts are the file's likes and dislikes plus the votes the stub server has taken,
        // none so far.
        assertEquals(ServerLandscapeInfo("101", 12, 1), client.getInfo("101"))
        AuthTokens.setToken(null)
        // Without a token the like gives null; the stub server answers 401 when the Authorization
        // header is missing or empty.
        assertNull(client.like("101"))
        AuthTokens.setToken("token")
        assertEquals(13, client.like("101")!!.likes)
        assertEquals(2, client.dislike("101")!!.dislikes)
        // The server keeps its votes while it runs, so a later read sees both.
        assertEquals(ServerLandscapeInfo("101", 13, 2), client.getInfo("101"))
        assertNull(client.getInfo("999"))
        server.stop()
        // After the server stops, a read gives null, as it does for the unknown id.
        assertNull(client.getInfo("101"))
    }
}
