/*
 * Singleton wrapper that returns the app's total PSS in kilobytes through PssMonitor.
 */
package com.elvano.uapm.internal.pss;

import android.content.Context;

public class Pss {
    private PssMonitor mPssMonitor;

    public static Pss instance() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        private static final Pss sInstance = new Pss();
    }

    public Pss() {
        mPssMonitor = new PssMonitor();
    }

    /**
     * 获取应用的Pss占用
     */
    public long getPssInfo(Context context) {
        PssInfo pssInfo = mPssMonitor.getAppPssInfo(context);
        // A null result from PssMonitor comes back as -1, so callers must treat a negative value
        // as unavailable.
        if (pssInfo != null) {
            return pssInfo.totalPssKb;
        } else {
            return -1;
        }
    }
}
