/*
 * A frame listener with one method that receives each frame's time in nanoseconds.
 */
package com.elvano.uapm.callback;

/**
 * Gets each frame from FrameUpdateManager.
 */
public interface FrameCallback {
    void doFrame(long frameTimeNanos);
}
