/*
 * A mutable holder for one PSS reading in kilobytes, which PssMonitor fills in.
 */
package com.elvano.uapm.internal.pss;

/**
 * The app's proportional set size.
 */
public class PssInfo {
    public long totalPssKb;
}
