/*
 * Wraps whatever a DbUtils operation threw as its cause.
 */
package com.elvano.android.framework.exception;

/**
 * A failure of the local store (DbUtils).
 */
public class DbException extends Exception {

  public DbException(Throwable cause) {
    super(cause);
  }
}
