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
public class aa
{
  private static aa a = null;
  private ExecutorService b = null;
  private ConcurrentHashMap<ac, Future<?>> c = new ConcurrentHashMap();
  private ac.a d = new ab(this);

  private aa(int threadCount)
  {
    try
    {
      this.b = Executors.newFixedThreadPool(threadCount);
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The thread count is used only on first creation; later calls return the existing instance
   * whatever count they pass, until a() clears it.
   */
  public static synchronized aa a(int threadCount)
  {
    if (a == null)
      a = new aa(threadCount);
    return a;
  }

  private synchronized boolean b(ac task)
  {
    boolean contains = false;
    try
    {
      contains = this.c.containsKey(task);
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
  private void b()
  {
    try
    {
      for (Map.Entry<ac, Future<?>> entry : this.c.entrySet())
      {
        ac task = entry.getKey();
        Future<?> future = this.c.get(task);
        if (future != null)
        {
          try
          {
            future.cancel(true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      this.c.clear();
      this.b.shutdown();
      return;
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Afterwards the next a(int) builds a fresh pool; calling this while no instance exists throws a
   * NullPointerException inside the try, which is printed and swallowed.
   */
  public static synchronized void a()
  {
    try
    {
      a.b();
      a = null;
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
  public synchronized void a(ac task)
    throws h
  {
    try
    {
      if (!b(task))
      {
        // The callback is attached before submit so a task that finishes quickly can still report
        // back and be removed from the map; the lock held here makes that removal wait until the
        // future is stored.
        task.m = this.d;
        Future<?> future = this.b.submit(task);
        if (future != null)
          a(task, future);
      }
      return;
    }
    catch (Throwable e)
    {
      // Any failure, including submit after shutdown, is rethrown as h with the cause dropped.
      throw new h("thread pool has exception");
    }
  }

  private synchronized void a(ac task, Future<?> future)
  {
    try
    {
      this.c.put(task, future);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  // Forgets the task and, if asked, cancels its running future.
  synchronized void a(ac task, boolean cancel)
  {
    try
    {
      Future<?> future = this.c.remove(task);
      if ((cancel) && (future != null))
        future.cancel(true);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
}
