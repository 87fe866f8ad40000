/*
 * Runs a watchdog on its own background thread: startMonitor schedules a dump of the main thread's
 * stack BLOCK_MS later, and removeMonitor cancels that pending dump. When startMonitor is called
 * as a main-thread message begins and removeMonitor as it ends, the dump runs only if the message
 * outlasts the delay.
 */
package com.elvano.uapm.internal.looper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.elvano.uapm.utils.BCoreLog;

/**
 * Logs the main thread's stack when one main-thread message runs longer than BLOCK_MS.
 */
public class LogMonitor {
    public static final long BLOCK_MS = 1000;

    private static final LogMonitor sInstance = new LogMonitor();

    private final Handler mHandler;

    private final Runnable mLogRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder("main thread blocked:");
            // The stack is read from the background thread when the delay ends, so it shows where
            // the main thread is at that moment rather than where the message began.
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append("\n\tat ").append(element);
            }
            BCoreLog.e(sb.toString());
        }
    };

    private LogMonitor() {
        // The thread is started before getLooper is called so the looper is ready. The code here
        // never quits it, so it stays up as long as the process.
        HandlerThread thread = new HandlerThread("logMonitor");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static LogMonitor getInstance() {
        return sInstance;
    }

    /**
     * Every start re-posts the same Runnable; removeCallbacks drops all pending posts of it at
     * once.
     */
    public void startMonitor() {
        mHandler.postDelayed(mLogRunnable, BLOCK_MS);
    }

    public void removeMonitor() {
        mHandler.removeCallbacks(mLogRunnable);
    }
}
