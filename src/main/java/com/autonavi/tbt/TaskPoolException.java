package com.autonavi.tbt;

/**
 * Failure of the TaskPool, with a message only.
 */
public class TaskPoolException extends Exception
{
  /**
   * The message is all the detail kept; no cause is attached.
   */
  public TaskPoolException(String message)
  {
    super(message);
  }
}
