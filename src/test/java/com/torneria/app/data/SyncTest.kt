/*
 * Runs the sync layer against SyncStandIn, an in-process server that pages changes two at a time
 * and is built with the SignInStandIn that issues the test's sessions. Before each test, a test
 * WorkManager is set up, a new account is signed in and the sync base URL is stored. Most tests
 * then drive the event queue and the reconciliation store directly. The worker tests read the
 * outcome back from SyncStatusStore.
 */
package com.torneria.app.data

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.torneria.app.AccountSessionStore
import com.torneria.stubs.SignInStandIn
import com.torneria.stubs.SyncStandIn
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val signIn = SignInStandIn()
    private val server = SyncStandIn(signIn, pageSize = 2)
    // DatabaseProvider keeps one database per process, so each test takes an account of its own.
    private val account = "account-${UUID.randomUUID()}"
    private val dao get() = DatabaseProvider.get(context).pendingEventDao()
    private val identity get() = SyncIdentityStore(context)
    private val api get() = RetrofitProvider.createAuthenticated(server.url, AccountSessionStore(context))
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Before fun signIn() {
        // Replaces WorkManager's usual initialisation with a test instance whose driver can mark
        // constraints as met.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        signIn.signIn(context, account)
        prefs("adaptive_fitness_sync").edit().putString("sync_base_url", server.url).commit()
    }

    @After fun stop() = server.close()

    /**
     * Every event has a fixed time and a reps payload. The id is random unless one is passed, so
     * repeated calls queue distinct events.
     */
    private fun event(sequence: Long, id: String = UUID.randomUUID().toString()) =
        SyncEvent(id, sequence, "set_completed", "2026-12-16T10:00:00Z", buildJsonObject { put("reps", 10) })

    private fun profile(name: String) = buildJsonObject { put("name", name) }

    /**
     * Calls EventSyncWorker.doWork directly, skipping scheduling and constraints, and returns the
     * status that run left in SyncStatusStore.
     */
    private fun runWorker(): String {
        runBlocking { TestListenableWorkerBuilder<EventSyncWorker>(context).build().doWork() }
        return SyncStatusStore(context).state()
    }

    @Test fun scheduledSyncUploadsEventsAndProfileAndSavesTheSnapshot() = runBlocking {
        val queue = RoomEventQueue(dao)
        queue.enqueue(account, "session-1", event(1))
        queue.enqueue(account, "session-1", event(2))
        SyncReconciliationStore(dao).stageProfileEdit(account, profile("Bea"))

        // true means the work was scheduled. The test driver then marks its constraints met, which
        // lets the test WorkManager start it.
        assertTrue(SyncScheduler.enqueue(context))
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("adaptive-event-sync").get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        val status = SyncStatusStore(context)
        // Polls for up to 200 × 25 ms = 5 s while the status is still pending or syncing, idling
        // the main looper between checks.
        repeat(200) {
            if (status.state() in setOf("pending", "syncing")) {
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        assertEquals("synced", status.state())
        val held = server.account(account)
        assertEquals(2, held.events.size)
        assertEquals(profile("Bea"), held.profile)
        assertEquals(0, queue.pendingCount(account))
        assertNull(dao.pendingProfile(account))
        val snapshot = dao.snapshot(account)!!
        assertEquals(held.stateHash, snapshot.stateHash)
        // The first accepted profile write puts the server at revision 1, which the snapshot
        // records.
        assertEquals(1L, snapshot.profileRevision)
        assertEquals(held.cursor, identity.cursor(account))
    }

    @Test fun workerMarksWhyASyncDidNotComplete() {
        server.serveVersions("engine-2027-01-04", "2027.01.04.1")
        assertEquals("update_required", runWorker())
        val status = prefs("adaptive_fitness_sync_status")
        assertEquals("engine-2027-01-04", status.getString("engine_version", null))
        assertEquals("2027.01.04.1", status.getString("exercise_library_version", null))

        // The following assertions fix the order in which the worker checks. A closed server gives
        // retry_pending and an empty base URL gives configuration_required. Test mode gives
        // device_only even with no URL, and its scheduler then declines to enqueue. A cleared
        // account gives local_only even in test mode.
        server.close()
        assertEquals("retry_pending", runWorker())
        prefs("adaptive_fitness_sync").edit().putString("sync_base_url", "").commit()
        assertEquals("configuration_required", runWorker())

        SyncModeStore(context).setTestMode(true)
        assertFalse(SyncScheduler.enqueue(context))
        assertEquals("device_only", runWorker())
        prefs("adaptive_fitness_account").edit().clear().commit()
        assertEquals("local_only", runWorker())
    }

    @Test fun eventQueueSendsBatchesAndKeepsRejectedEventsAsConflicts() = runBlocking {
        val queue = RoomEventQueue(dao)
        // A blank account, an empty session id and sequence 0 are each rejected with
        // IllegalArgumentException. The inner runBlocking is needed because assertThrows takes a
        // plain lambda.
        listOf(Triple(" ", "session-1", 1L), Triple(account, "", 1L), Triple(account, "session-1", 0L)).forEach { (accountId, session, sequence) ->
            assertThrows(IllegalArgumentException::class.java) { runBlocking { queue.enqueue(accountId, session, event(sequence)) } }
        }
        (1L..101L).forEach { queue.enqueue(account, "session-1", event(it)) }
        // One sync run uploads 100 of the 101 queued events and leaves the last one queued.
        queue.sync(account, api, identity.deviceId(), ANDROID_ENGINE_VERSION, identity)
        assertEquals(100, server.account(account).events.size)
        assertEquals(1, queue.pendingCount(account))

        // One the server has already taken, and one whose sequence is at or below its last one.
        queue.enqueue(account, "session-2", event(1, server.account(account).events.keys.first()))
        queue.enqueue(account, "session-2", event(50, "stale"))
        // The event reusing an id the server already holds is not stored twice, so the count rises
        // only by the leftover event, 100 + 1 = 101. The stale event leaves the queue but is kept
        // as a conflict.
        assertEquals(SyncRun.Completed, queue.sync(account, api, identity.deviceId(), ANDROID_ENGINE_VERSION, identity))
        assertEquals(101, server.account(account).events.size)
        assertEquals(0, queue.pendingCount(account))
        assertEquals(listOf(SyncConflict("stale", "sequence_not_increasing", 102)), queue.conflicts(account))
        assertEquals(server.account(account).cursor, identity.cursor(account))
    }

    @Test fun profileConflictKeepsTheEditUntilOverwriteIsConfirmed() = runBlocking {
        val store = SyncReconciliationStore(dao)
        // Another device writes first, at base revision 0, so the server is at revision 1 when the
        // local edit is uploaded.
        api.updateProfile(ProfileMutationRequest("other-device", "other-edit", 0, profile("Other")))
        val edit = store.stageProfileEdit(account, profile("Bea"))
        // The upload still counts as Completed. The refused edit is kept as a conflict, with the
        // server's revision 1 and profile beside it.
        assertEquals(SyncRun.Completed, store.uploadProfile(account, api, identity))
        val conflict = store.profileConflict(account)!!
        assertEquals(edit.profileJson, conflict.profileJson)
        assertEquals(1L, conflict.conflictRevision)
        assertEquals(profile("Other"), Json.parseToJsonElement(conflict.conflictProfileJson!!))

        store.uploadProfile(account, api, identity)
        assertEquals(profile("Other"), server.account(account).profile)
        assertTrue(store.confirmProfileOverwrite(account))
        // Once the overwrite is confirmed, the edit replaces the server's profile, the server
        // moves to revision 2 and the pending edit is cleared.
        assertEquals(SyncRun.Completed, store.uploadProfile(account, api, identity))
        assertEquals(profile("Bea"), server.account(account).profile)
        assertEquals(2L, server.account(account).revision)
        assertNull(dao.pendingProfile(account))
    }

    @Test fun downloadPagesFromTheStoredCursorAndRetriesWhenAPartIsMissing() = runBlocking {
        val store = SyncReconciliationStore(dao)
        // Three writes at base revisions 0, 1 and 2 leave the server at revision 3.
        listOf("A", "B", "C").forEachIndexed { revision, name -> api.updateProfile(ProfileMutationRequest("other-device", name, revision.toLong(), profile(name))) }
        assertEquals(SyncRun.Completed, store.download(account, api, identity, "2026-12-16T10:00:00Z"))
        api.updateProfile(ProfileMutationRequest("other-device", "D", 3, profile("D")))
        assertEquals(SyncRun.Completed, store.download(account, api, identity, "2026-12-16T11:00:00Z"))
        // With pages of two, the first download asks with no cursor, gets changes 1 and 2 with
        // more to come, then asks after "2" and gets change 3. The second download starts from the
        // stored "3" and gets change 4, leaving cursor "4".
        assertEquals(listOf(null, "2", "3"), server.cursorsAsked)
        val snapshot = dao.snapshot(account)!!
        assertEquals("4", snapshot.downloadCursor)
        assertEquals(4L, snapshot.profileRevision)
        assertEquals("""{"name":"D"}""", snapshot.profileJson)
        assertEquals("2026-12-16T11:00:00Z", snapshot.referenceTime)
        assertEquals("4", identity.cursor(account))

        MockWebServer().use { broken ->
            broken.enqueue(MockResponse().setBody("""{"version":1,"changes":[],"hasMore":false,"snapshot":{"config":{}}}"""))
            // A reply with no changes and an empty snapshot config makes download return Retry
            // rather than Completed.
            assertTrue(store.download(account, RetrofitProvider.create(broken.url("/").toString()), identity, null) is SyncRun.Retry)
        }
    }

    @Test fun authenticatedApiSendsTheSessionOrFailsWithoutOne() = runBlocking {
        api.syncChanges(null, null, ANDROID_ENGINE_VERSION, ANDROID_EXERCISE_LIBRARY_VERSION)
        prefs("adaptive_fitness_account").edit().putString("refresh_token", "not-issued").commit()
        assertEquals(401, runCatching { api.syncChanges(null, null, "", "") }.exceptionOrNull().let { (it as HttpException).code() })
        prefs("adaptive_fitness_account").edit().clear().commit()
        // OkHttp hands an interceptor's exception to the caller inside its own IOException.
        val failure = runCatching { api.syncChanges(null, null, "", "") }.exceptionOrNull()!!
        assertTrue(failure.suppressed.single() is MissingAccountSessionException)
    }
}
