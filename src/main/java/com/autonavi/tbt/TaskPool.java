package com.autonavi.tbt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide holder of one fixed thread pool plus a map from each submitted task to its future,
 * so tasks can be skipped if already queued and cancelled later.
 */
public class TaskPool
{
  private static TaskPool instance = null;
  private ExecutorService executor = null;
  /**
   * Keys use the task's equals and hashCode, so equal tasks share one entry; entries leave only
   * through remove or cancelAll.
   */
  private ConcurrentHashMap<PoolTask, Future<?>> futures = new ConcurrentHashMap();
  private PoolTask.Listener listener = new TaskPoolListener(this);

  /**
   * If the pool cannot be built, the error is printed and executor stays null, so every submit
   * then throws TaskPoolException.
   */
  private TaskPool(int threadCount)
  {
    try
    {
      this.executor = Executors.newFixedThreadPool(threadCount);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The thread count is used only on first creation; later calls return the existing instance
   * whatever count they pass, until release() clears it.
   */
  public static synchronized TaskPool getInstance(int threadCount)
  {
    if (instance == null)
      instance = new TaskPool(threadCount);
    return instance;
  }

  private synchronized boolean contains(PoolTask task)
  {
    boolean contains = false;
    try
    {
      contains = this.futures.containsKey(task);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return contains;
  }

  /**
   * Cancels every tracked future with interruption, empties the map, then stops the pool from
   * taking new work.
   */
  private void cancelAll()
  {
    try
    {
      for (Map.Entry<PoolTask, Future<?>> entry : this.futures.entrySet())
      {
        PoolTask task = entry.getKey();
        Future<?> future = this.futures.get(task);
        if (future != null)
        {
          try
          {
            // Interrupts tasks already running; queued ones will not start.
            future.cancel(true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      this.futures.clear();
      // Does not wait: interrupted tasks finish on their own, and any later submit to this pool
      // fails.
      this.executor.shutdown();
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Afterwards the next getInstance(int) builds a fresh pool; calling this while no instance exists
   * throws a NullPointerException inside the try, which is printed and swallowed.
   */
  public static synchronized void release()
  {
    try
    {
      instance.cancelAll();
      // cancelAll swallows its own errors, so an existing instance is always cleared here.
      instance = null;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * A task already present as a map key is not submitted again, so duplicates are dropped
   * silently.
   */
  public synchronized void submit(PoolTask task)
    throws TaskPoolException
  {
    try
    {
      // contains and put take the same lock as this method; Java locks are reentrant, so calling
      // them here does not block.
      if (!contains(task))
      {
        // The callback is attached before submit so a task that finishes quickly can still report
        // back and be removed from the map; the lock held here makes that removal wait until the
        // future is stored.
        task.listener = this.listener;
        Future<?> future = this.executor.submit(task);
        if (future != null)
          put(task, future);
      }
      return;
    }
    catch (Throwable e)
    {
      // Any failure, including submit after shutdown, is rethrown as TaskPoolException with the cause
      // dropped.
      throw new TaskPoolException("thread pool has exception");
    }
  }

  private synchronized void put(PoolTask task, Future<?> future)
  {
    try
    {
      this.futures.put(task, future);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  // Forgets the task and, if asked, cancels its running future.
  synchronized void remove(PoolTask task, boolean cancel)
  {
    try
    {
      // A task no longer in the map is ignored; cancel without a stored future does nothing.
      Future<?> future = this.futures.remove(task);
      if ((cancel) && (future != null))
        future.cancel(true);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
}
