package com.autonavi.tbt;

/**
 * A task for the pool aa: run() reports its start and end through m, which aa sets before submit.
 */
public abstract class ac
  implements Runnable
{
  a m;

  public final void run()
  {
    try
    {
      if (this.m != null)
        this.m.a(this);
      a();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (this.m != null)
        this.m.b(this);
    }
  }

  // The work itself.
  public abstract void a();

  static abstract interface a
  {
    public abstract void a(ac task);

    public abstract void b(ac task);
  }
}
