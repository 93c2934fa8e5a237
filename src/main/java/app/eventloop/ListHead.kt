/*
 * Acts as the head of a lock-free linked list and also as an incomplete state that is always
 * active and whose list is itself. In debug mode, its text form names every state node on the
 * list.
 */
package app.eventloop

import app.eventloop.internal.LinkedListHead
import app.eventloop.internal.LockFreeLinkedListNode

class ListHead : LinkedListHead(), IncompleteState {
    override val isActive: Boolean
        get() = true

    override val list: ListHead
        get() = this

    override fun toString(): String = if (DebugFlags.DEBUG) describeList("Active") else super.toString()

    fun describeList(name: String): String {
        val sb = StringBuilder().append("List{").append(name).append("}[")
        var first = true
        // walk the nodes from the first one back to this head, listing only state nodes
        var node = next as LockFreeLinkedListNode
        // The list is circular, so the walk stops when it gets back to the head, and it skips
        // nodes that are not state nodes.
        while (node != this) {
            if (node is StateNode) {
                if (first) first = false else sb.append(", ")
                sb.append(node)
            }
            node = node.nextNode
        }
        sb.append("]")
        return sb.toString()
    }
}
