/*
 * Reads CPU load, frequencies, name and core count from Linux procfs and sysfs text files.
 * getCpuInfo is the only stateful part: it keeps the previous total and idle tick counts, so each
 * call measures the time since the last call on the same instance. The static readers share
 * readFile, which turns any read failure into an empty string, so they return "" rather than
 * throwing.
 */
package com.elvano.uapm.internal.cpu;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * CPU facts read from the system's files (/proc and /sys); "" when a file can't be read.
 */
public class CpuUsage {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /**
     * Tick counts from the previous getCpuInfo call; 0 before the first.
     */
    private long lastTotal;
    private long lastIdle;

    /**
     * Percent of CPU time busy since the previous call (since boot on the first call), from the
     * "cpu" line of /proc/stat; -1 when it can't be read.
     */
    public float getCpuInfo() {
        try {
            // The first line is the aggregate "cpu" row; after its label come user, nice, system,
            // idle, iowait and further tick counts.
            String[] f = readFile("/proc/stat").split("\n")[0].trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            // Idle plus iowait counts as idle, e.g. idle 800 and iowait 50 give 850.
            long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
            long dTotal = total - lastTotal;
            long dIdle = idle - lastIdle;
            lastTotal = total;
            lastIdle = idle;
            // E.g. if the total rises by 1000 ticks and idle by 850, the result is
            // 100*(1000-850)/1000 = 15. With no elapsed ticks it returns 0 instead of dividing by
            // zero.
            return dTotal <= 0 ? 0 : 100f * (dTotal - dIdle) / dTotal;
        } catch (Exception e) {
            // An unreadable file gives "", which splits into one field, so reading index 4 throws
            // and this returns -1 without touching the stored counts.
            return -1;
        }
    }

    /** In kHz. */
    public static String getMaxCpuFreq() {
        return readFile(CPU_DIR + "cpu0/cpufreq/cpuinfo_max_freq").trim();
    }

    /** In kHz. */
    public static String getMinCpuFreq() {
        return readFile(CPU_DIR + "cpu0/cpufreq/cpuinfo_min_freq").trim();
    }

    /** In kHz. */
    public static String getCurCpuFreq() {
        return readFile(CPU_DIR + "cpu0/cpufreq/scaling_cur_freq").trim();
    }

    /** The "Hardware" or else "model name" line of /proc/cpuinfo. */
    public static String getCpuName() {
        String name = "";
        for (String line : readFile("/proc/cpuinfo").split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            // A Hardware line is returned at once; a model name is kept only from its first match
            // and used when no Hardware line exists.
            if (key.equals("Hardware")) {
                return line.substring(colon + 1).trim();
            }
            if (key.equals("model name") && name.isEmpty()) {
                name = line.substring(colon + 1).trim();
            }
        }
        return name;
    }

    /** The cpuN folders under /sys/devices/system/cpu. */
    public static int getNumCores() {
        File[] cores = new File(CPU_DIR).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches cpu0, cpu1 and so on, but not cpufreq or cpuidle.
                return name.matches("cpu[0-9]+");
            }
        });
        // Falls back to the JVM's processor count when the folder can't be listed or holds no cpuN
        // entries.
        return cores != null && cores.length > 0 ? cores.length : Runtime.getRuntime().availableProcessors();
    }

    private static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
