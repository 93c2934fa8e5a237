package app.eventloop

import app.eventloop.internal.CircularQueue
import app.eventloop.internal.TaskQueueCore

abstract class EventLoop : Dispatcher() {

    /**
     * Counts the uses of this event loop.
     * An unconfined use adds `1 shl 32`, any other use adds 1.
     */
    @JvmField
    var count = 0L

    /**
     * Set once the loop got a use that is not unconfined; the loop is then
     * shut down when its use count drops to zero.
     */
    @JvmField
    var shutdown = false

    // ring buffer of queued unconfined tasks
    @JvmField
    var queue: CircularQueue<QueuedTask<*>>? = null

    // amount that one use adds to the count
    fun useCountDelta(unconfined: Boolean) = if (unconfined) (1L shl 32) else 1L

    /**
     * Should be invoked before dispatching any events to this event loop.
     * @param unconfined whether the event is dispatched as an unconfined use.
     */
    fun incrementUseCount(unconfined: Boolean = false) {
        // Unconfined uses count in the upper 32 bits and others in the lower: two unconfined uses
        // plus one other give 2*2^32 + 1.
        count += useCountDelta(unconfined)
        if (!unconfined) shutdown = true
    }

    /**
     * Should be invoked after dispatching each event when [incrementUseCount] was invoked.
     * @param unconfined whether the event was dispatched as an unconfined use.
     */
    fun decrementUseCount(unconfined: Boolean = false) {
        count -= useCountDelta(unconfined)
        // Teardown happens only once no use of either kind remains.
        if (count > 0) return
        if (DebugFlags.ASSERTIONS_ENABLED && count != 0L) throw AssertionError() // "Extra decrementUseCount"
        // A loop that only ever had unconfined uses is not shut down here.
        if (!shutdown) return
        val base = this as EventLoopBase
        // detach the loop from the current thread and mark it completed
        LoopThreadLocal.current.set(null)
        base.isCompleted = true
        if (DebugFlags.ASSERTIONS_ENABLED && !base.isCompleted) throw AssertionError()
        // close the task queue
        while (true) {
            val pending = base._queue
            if (pending == null) {
                if (!EventLoopBase.queueUpdater.compareAndSet(base, null, QueueSymbols.CLOSED_EMPTY)) continue
            } else if (pending is TaskQueueCore<*>) {
                pending.close()
            } else if (pending !== QueueSymbols.CLOSED_EMPTY) {
                val core = TaskQueueCore<Runnable>(8, true)
                core.addLast(pending as Runnable)
                if (!EventLoopBase.queueUpdater.compareAndSet(base, pending, core)) continue
            }
            break
        }
        // run the remaining events
        while (base.processNextEvent() <= 0L) {}
        // hand the pending delayed tasks over for rescheduling
        val now = System.nanoTime()
        while (true) {
            val delayed = base._delayed as EventLoopBase.DelayedQueue? ?: return
            // Each task is removed while holding the queue's lock but rescheduled after the lock
            // is released.
            val task = synchronized(delayed) {
                if (delayed._size > 0) delayed.removeAt(0) else null
            } as EventLoopBase.DelayedTask? ?: break
            base.reschedule(now, task)
        }
    }

    /**
     * Returns `true` while an unconfined use of this event loop is active.
     */
    fun isUnconfinedLoopActive(): Boolean = count >= useCountDelta(unconfined = true)

    /**
     * Runs the next queued unconfined task.
     * Returns `true` if there was a task to run.
     */
    fun processUnconfinedEvent(): Boolean {
        val queue = queue ?: return false
        var task: QueuedTask<*>? = null
        // Equal head and tail always means empty, because a full buffer is grown as soon as it
        // fills.
        if (queue.head != queue.tail) {
            val elements = queue.elements
            val element = elements[queue.head]
            elements[queue.head] = null
            // Masking with size - 1 wraps the index and needs a power-of-two array size, which
            // doubling keeps.
            queue.head = (queue.head + 1) and (elements.size - 1)
            task = element as QueuedTask<*>
        }
        if (task == null) return false
        task.run()
        return true
    }

    fun enqueueUnconfined(task: QueuedTask<*>) {
        val queue = queue ?: CircularQueue<QueuedTask<*>>().also { this.queue = it }
        val elements = queue.elements
        elements[queue.tail] = task
        queue.tail = (queue.tail + 1) and (elements.size - 1)
        // the ring buffer is full: double it and unwrap its contents
        if (queue.tail == queue.head) {
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            // Example with size 4 and head 2: slots 2..3 move to 0..1 and slots 0..1 move to 2..3,
            // then head is 0 and tail is 4.
            elements.copyInto(newElements, 0, queue.head)
            elements.copyInto(newElements, elements.size - queue.head, 0, queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }
}
