package com.torneria.app

// Resolves the key of the list item at a given index through the key selector.
class WorkoutItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * The index must lie within items, or an IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
