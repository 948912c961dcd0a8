package com.torneria.app.data

/**
 * Each repository gets its own queue unless one is passed in.
 */
class WorkoutRepository(
    private val queue: EventQueue = EventQueue()
) {
    suspend fun sync() {
        // No remote sync: queued events stay local.
    }

    fun queueSet(event: SetEvent) = queue.enqueue(event)
    fun queueDecision(event: DecisionEvent) = queue.enqueue(event)
    fun queueSize(): Int = queue.snapshot().size
}
