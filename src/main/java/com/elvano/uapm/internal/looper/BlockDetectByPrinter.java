/*
 * Hooks main-Looper message logging so that LogMonitor starts when each message begins dispatching
 * and is removed when it finishes.
 */
package com.elvano.uapm.internal.looper;

import android.os.Looper;
import android.util.Printer;

public class BlockDetectByPrinter {
    public static void start() {
        // A Looper holds only one Printer, so this replaces any printer set earlier.
        Looper.getMainLooper().setMessageLogging(new Printer() {

            private static final String START = ">>>>> Dispatching";
            private static final String END = "<<<<< Finished";

            @Override
            public void println(String x) {
                if (x.startsWith(START)) {
                    LogMonitor.getInstance().startMonitor();
                }
                if (x.startsWith(END)) {
                    LogMonitor.getInstance().removeMonitor();
                }
            }
        });
    }
}
