package com.torneria.app.data

/**
 * Each repository gets its own queue unless one is passed in.
 */
class WorkoutRepository(
    private val api: TorneRiaApi,
    private val queue: EventQueue = EventQueue()
) {
    suspend fun sync() {
        for (event in queue.snapshot()) {
            // Removed once the server answers for it, duplicates included; a failed call leaves it
            // queued for the next sync.
            runCatching {
                when (event) {
                    is SetEvent -> api.logSet(event)
                    is DecisionEvent -> api.logDecision(event)
                    else -> return@runCatching
                }
                queue.acknowledge(event)
            }
        }
    }

    fun queueSet(event: SetEvent) = queue.enqueue(event)
    fun queueDecision(event: DecisionEvent) = queue.enqueue(event)
    fun queueSize(): Int = queue.snapshot().size
}
