/*
 * A Handler that runs its messages on whatever looper it is given and adds no behaviour of its
 * own.
 */
package com.elvano.uapm.internal.fps;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the jank thread, where FpsMonitor writes the frame, FPS and config files.
 */
public class JankHandler extends Handler {

    public JankHandler(Looper looper) {
        super(looper);
    }
}
