package com.autonavi.tbt;

/**
 * Callback given to every submitted task; it holds the executor that submitted it.
 */
class ab implements ac.a
{

    final aa a;

    ab(aa executor)
    {
        a = executor;
    }

    @Override
    public void a(ac task){
        
    }

    // A finished task is only removed, not cancelled.
    @Override
    public void b(ac task)
    {
        a.a(task, false);
    }
}
