/*
 * Checks that WorkoutRepository sends its queued set and decision events to a CoachStandIn when
 * synced, and keeps them queued when the coach is unreachable.
 */
package com.torneria.app.data

import com.torneria.stubs.CoachStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric like the other tests: OkHttp outside it would take android-all for a device.
@RunWith(RobolectricTestRunner::class)
class WorkoutRepositoryTest {
    private fun set(id: String) = SetEvent(id, "session-1", "goblet-squat", "working", 16.0, 10, 2, 10, 90, "2026-12-16T10:00:00Z")
    private fun decision(id: String) = DecisionEvent(id, "session-1", "swap", "goblet-squat", "leg-press", "2026-12-16T10:05:00Z")

    @Test fun syncSendsQueuedEventsAndKeepsThemWhileTheCoachIsDown() = runBlocking {
        CoachStandIn().use { coach ->
            val repository = WorkoutRepository(RetrofitProvider.create(coach.url))
            repository.queueSet(set("set-1"))
            repository.queueSet(set("set-2"))
            repository.queueDecision(decision("decision-1"))
            repository.sync()
            assertEquals(0, repository.queueSize())
            assertEquals(setOf("set-1", "set-2", "decision-1"), coach.events.keys)

            repository.queueSet(set("set-1"))
            repository.sync()
            assertEquals(0, repository.queueSize())
            assertEquals(3, coach.events.size)
        }
        val stopped = CoachStandIn().use { it.url }
        val repository = WorkoutRepository(RetrofitProvider.create(stopped))
        repository.queueSet(set("set-3"))
        repository.queueDecision(decision("decision-2"))
        repository.sync()
        assertEquals(2, repository.queueSize())
    }
}
