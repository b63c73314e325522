package com.autonavi.tbt;

/**
 * Failure of the pool aa, with a message only.
 */
public class h extends Exception
{
  public h(String message)
  {
    super(message);
  }
}
