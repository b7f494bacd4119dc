package com.applovin.impl.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks off the caller's thread, a thread for each queue.
 */
public class TaskManager
{
    /**
     * One executor per TaskQueue, indexed by ordinal; each has a single thread, so a queue runs
     * its tasks in submission order.
     */
    private final ExecutorService[] executors = new ExecutorService[TaskQueue.values().length];

    TaskManager()
    {
        for ( int i = 0; i < executors.length; i++ )
        {
            executors[i] = Executors.newSingleThreadExecutor();
        }
    }

    void execute(Runnable task, TaskQueue queue)
    {
        executors[queue.ordinal()].execute( task );
    }
}
