package events

/**
 * Runs the actions subscribed to a topic each time something is posted to it.
 */
class EventBus {
    private val subscribers = mutableMapOf<Any, MutableList<() -> Unit>>()

    @Synchronized
    fun subscribe(topic: Any, action: () -> Unit) {
        subscribers.getOrPut(topic) { mutableListOf() } += action
    }

    fun post(topic: Any) {
        val actions = synchronized(this) { subscribers[topic]?.toList() }
        actions?.forEach { it() }
    }
}
