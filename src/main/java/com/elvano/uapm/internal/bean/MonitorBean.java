/*
 * Mutable public fields hold the current level; add sets both names and starts work, while clear
 * only stops it.
 */
package com.elvano.uapm.internal.bean;

/**
 * The level being monitored. clear() ends the level but keeps its level_id, so Report leaves the
 * last level's files alone until the next level is added.
 */
public class MonitorBean {
    public boolean isWork = false;
    /**
     * Empty until the first add.
     */
    public String scene_name = "";
    public String level_id = "";

    public void add(String scene_name, String level_id) {
        this.scene_name = scene_name;
        this.level_id = level_id;
        isWork = true;
    }

    public void clear() {
        isWork = false;
    }
}
