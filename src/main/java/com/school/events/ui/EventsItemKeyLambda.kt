/*
 * Maps a lazy-list index to the key of its item.
 */
package com.school.events.ui

class EventsItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
