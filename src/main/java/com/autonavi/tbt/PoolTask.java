package com.autonavi.tbt;

/**
 * A task for TaskPool: run() reports its start and end through listener, which TaskPool sets before
 * submit.
 */
public abstract class PoolTask
  implements Runnable
{
  Listener listener;

  /**
   * Any Throwable from onStart or runTask is printed and swallowed, so onEnd still runs and the
   * pool thread survives.
   */
  public final void run()
  {
    try
    {
      if (this.listener != null)
        this.listener.onStart(this);
      runTask();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (this.listener != null)
        this.listener.onEnd(this);
    }
  }

  // The work itself.
  public abstract void runTask();

  static abstract interface Listener
  {
    public abstract void onStart(PoolTask task);

    public abstract void onEnd(PoolTask task);
  }
}
