package com.torneria.app

// Key selector that leaves list items without a key.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Every item maps to null, so no item gets its own key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
