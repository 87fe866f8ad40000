/*
 * Process-wide singleton that passes each frame tick to every registered FrameCallback. FpsMonitor
 * adds itself when collection starts and removes itself when it stops.
 */
package com.elvano.uapm.internal.fps;

import com.elvano.uapm.callback.FrameCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameUpdateManager {

    /**
     * The copy-on-write list lets listeners be added or removed while doFrame iterates, without a
     * ConcurrentModificationException.
     */
    private List<FrameCallback> listeners = new CopyOnWriteArrayList<>();

    public static FrameUpdateManager instance() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        private static final FrameUpdateManager sInstance = new FrameUpdateManager();
    }

    public void doFrame(long frameTimeNanos) {
        for (FrameCallback callback : listeners) {
            // Each listener receives the current wall-clock time in milliseconds at dispatch.
            callback.doFrame(System.currentTimeMillis());
        }
    }

    public void addFrameListener(FrameCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeFrameListener(FrameCallback callback) {
        if (listeners.contains(callback)) {
            listeners.remove(callback);
        }
    }
}
