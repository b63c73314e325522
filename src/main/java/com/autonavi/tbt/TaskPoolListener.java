package com.autonavi.tbt;

/**
 * Callback given to every submitted task; it holds the executor that submitted it.
 */
class TaskPoolListener implements PoolTask.Listener
{

    final TaskPool pool;

    TaskPoolListener(TaskPool executor)
    {
        pool = executor;
    }

    /**
     * Nothing to do at start; only onEnd changes the pool's map.
     */
    @Override
    public void onStart(PoolTask task){
        
    }

    // A finished task is only removed, not cancelled.
    @Override
    public void onEnd(PoolTask task)
    {
        pool.remove(task, false);
    }
}
