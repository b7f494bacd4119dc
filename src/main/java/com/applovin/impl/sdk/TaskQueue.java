package com.applovin.impl.sdk;

/**
 * The queues the SDK's tasks run on, one after another within a queue.
 */
enum TaskQueue
{
    /**
     * A task put on this queue runs only after every task queued before it.
     */
    MAIN
}
