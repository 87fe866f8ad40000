/*
 * Process-wide singleton forwarding level start, load-complete and shutdown to one FpsMonitor,
 * letting load through once per level.
 */
package com.elvano.uapm.internal.fps;

public class Fps {

    private boolean isLoading=false;
    private FpsMonitor mFpsMonitor;

    private static class InstanceHolder {
        private static final Fps sInstance = new Fps();
    }

    public static Fps instance() {
        return InstanceHolder.sInstance;
    }

    public Fps() {
          mFpsMonitor = new FpsMonitor();
    }


    public void work(String scene_name, String level_id,int quality) {
        if (mFpsMonitor != null) {
            mFpsMonitor.start(scene_name, level_id,quality);
        }
    }

    public void load() {
        // isLoading stays true until shutdown, so a repeated load in the same level keeps the
        // first load time.
        if (!isLoading) {
            if (mFpsMonitor!=null) {
                mFpsMonitor.load();
                isLoading=true;
            }
        }
    }

    public void shutdown() {
        if (mFpsMonitor!=null) {
            mFpsMonitor.stop();
            isLoading=false;
        }
    }
}
