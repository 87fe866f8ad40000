/*
 * Reads this process's memory footprint from two sources in order and returns a PssInfo, or null
 * when neither source answers.
 */
package com.elvano.uapm.internal.pss;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;

public class PssMonitor {

    /**
     * The app's own process PSS from ActivityManager; when it gives none, the "Pss:" total the
     * kernel keeps for this process in /proc/self/smaps_rollup. null when neither can be read.
     */
    public PssInfo getAppPssInfo(Context context) {
        PssInfo pssInfo = new PssInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only this process's pid is asked for, so infos[0] is the one result. A null or empty
        // array, or a null first entry, falls through to the file.
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        if (infos != null && infos.length > 0 && infos[0] != null) {
            pssInfo.totalPssKb = infos[0].getTotalPss();
            return pssInfo;
        }
        // A missing file, a read error or a failed parse all land in the catch below, and the
        // method returns null.
        try {
            for (String line : Files.readAllLines(new File("/proc/self/smaps_rollup").toPath())) {
                if (line.startsWith("Pss:")) {
                    // Every non-digit is stripped, so a line such as "Pss:    12345 kB" gives
                    // 12345. Only the first Pss: line is used.
                    pssInfo.totalPssKb = Long.parseLong(line.replaceAll("[^0-9]", ""));
                    return pssInfo;
                }
            }
        } catch (Exception e) {
            // neither source readable
        }
        return null;
    }
}
