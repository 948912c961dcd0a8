/*
 * Keeps pending events in a copy-on-write list, and snapshot returns a separate copy for
 * iteration.
 */
package com.torneria.app.data

import java.util.concurrent.CopyOnWriteArrayList

class EventQueue {
    private val pending = CopyOnWriteArrayList<Any>()

    fun enqueue(event: Any) {
        pending += event
    }

    fun snapshot(): List<Any> = pending.toList()

    fun acknowledge(event: Any) {
        // Removes only the first equal entry, so duplicates stay queued.
        pending -= event
    }

    fun clear() = pending.clear()
}
