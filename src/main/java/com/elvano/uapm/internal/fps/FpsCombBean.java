/*
 * Accumulates one level's identity, timestamps and running FPS and memory statistics, and renders
 * them as a JSON summary. The FPS handler fills identity fields at level start, then feeds
 * per-second samples through setters, several of which are not plain assignments: max setters keep
 * the larger value, average setters blend the new value with the old, and the counter setters take
 * no argument and add one. isValid gates each message built from the bean, and toJsonString is its
 * serialized form for reporting.
 */
package com.elvano.uapm.internal.fps;

import android.text.TextUtils;

import com.elvano.uapm.utils.MD5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FpsCombBean implements Serializable {

    private String scene_name;
    private String level_id;
    private String level_start_time;
    private String level_load_time;
    private String level_complete_time;
    private int quality;
    private float max_fps;
    private float avg_fps;

    private long avg_pss;
    private long max_pss;


    private int shake_fps_num;//抖动次数
    private int low_fps_num;//低帧秒数
    private int long_fps_num;
    private int caton_fps_num;//超过100ms的帧数

    //FPS数据仓
    private List<String> fps_data = new ArrayList<>();

    private String user_id;

    private String oss_file_name;

    private String deviceInfo_id;

    /**
     * Constant written into every JSON summary under the key "tag".
     */
    private String collect_tag="collect_uapm_statistics";

    /**
     * One JSONObject is reused, so each toJsonString call overwrites the same keys rather than
     * building a new object.
     */
    private JSONObject jsonObject=new JSONObject();

    public FpsCombBean() {
    }

    public void setUserId(String id) {
        this.user_id = id;
        // The name is the MD5 hex of the user id, a slash, then the level id plus ".zip", so
        // level_id must already be set; otherwise string concatenation inserts "null".
        oss_file_name=MD5Utils.md5Hex(id)+"/"+level_id+".zip";
    }


    public String getDeviceInfo_id() {
        return deviceInfo_id;
    }

    public void setDeviceInfo_id(String deviceInfo_id) {
        this.deviceInfo_id = deviceInfo_id;
    }

    public String getOss_file_name() {
        return oss_file_name;
    }

    public void setOss_file_name(String oss_file_name) {
        this.oss_file_name = oss_file_name;
    }

    public String getScene_name() {
        return scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getLevel_start_time() {
        return level_start_time;
    }

    public void setLevel_start_time(String level_start_time) {
        this.level_start_time = level_start_time;
    }

    public String getLevel_load_time() {
        return level_load_time;
    }

    public void setLevel_load_time(String level_load_time) {
        this.level_load_time = level_load_time;
    }

    public String getLevel_complete_time() {
        return level_complete_time;
    }

    public void setLevel_complete_time(String level_complete_time) {
        this.level_complete_time = level_complete_time;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public float getMax_fps() {
        return max_fps;
    }

    public void setMax_fps(int max_fps) {
        // Keeps the highest value seen; starting from 0, any positive first sample becomes the
        // max.
        if (max_fps > this.max_fps) {
            this.max_fps = max_fps;
        }
    }

    public float getAvg_fps() {
        return avg_fps;
    }


    public long getAvg_pss() {
        return avg_pss;
    }


    public void setAvg_pss(long avg_pss) {
        // Not a true mean: each new sample is averaged with the previous result, so recent samples
        // weigh more; in long arithmetic 100 then 51 gives 75, and a stored 0 is read as no value
        // yet.
        if (this.avg_pss == 0) {
            this.avg_pss = avg_pss;
        } else {
            this.avg_pss = (this.avg_pss + avg_pss) / 2;
        }
    }

    public long getMax_pss() {
        return max_pss;
    }

    public void setMax_pss(long max_pss) {
        if (max_pss > this.max_pss) {
            this.max_pss = max_pss;
        }
    }


    public void setAvg_fps(int avg_fps) {
        // Same halving blend in float: samples 60, 30, 50 give 60, 45, 47.5; a stored average of
        // exactly 0 is replaced outright by the next sample.
        if (this.avg_fps == 0) {
            this.avg_fps = avg_fps;
        } else {
            this.avg_fps = (this.avg_fps + avg_fps) / 2;
        }
    }

    public int getShake_fps_num() {
        return shake_fps_num;
    }

    public void setShake_fps_num() {
        // Counter setters take no argument; each call adds one.
        this.shake_fps_num = shake_fps_num + 1;
    }

    public int getLow_fps_num() {
        return low_fps_num;
    }

    public void setLow_fps_num() {
        this.low_fps_num = low_fps_num + 1;
    }

    public int getLong_fps_num() {
        return long_fps_num;
    }

    public void setLong_fps_num(int long_fps_num) {
        this.long_fps_num = long_fps_num;
    }

    public int getCaton_fps_num() {
        return caton_fps_num;
    }

    public void setCaton_fps_num() {
        this.caton_fps_num = caton_fps_num + 1;
    }

    public List<String> getFps_data() {
        return fps_data;
    }


    /**
     * Appends and returns an entry made of the level id, an underscore and the current millis.
     */
    public String setFps_data() {
        String item = level_id + "_" + System.currentTimeMillis();
        fps_data.add(item);
        return item;
    }


    @Override
    public String toString() {
        return "FpsBean{" +
                "scene_name='" + scene_name + '\'' +
                ", level_id='" + level_id + '\'' +
                ", level_start_time='" + level_start_time + '\'' +
                ", level_load_time='" + level_load_time + '\'' +
                ", level_complete_time='" + level_complete_time + '\'' +
                ", quality=" + quality +
                ", max_fps=" + max_fps +
                ", avg_fps=" + avg_fps +
                ", shake_fps_num=" + shake_fps_num +
                ", low_fps_num=" + low_fps_num +
                ", long_fps_num=" + long_fps_num +
                ", caton_fps_num=" + caton_fps_num +
                ", fps_data=" + fps_data +
                '}';
    }

    public String toJsonString(){

        // Any exception while filling is swallowed, so the returned string holds whatever keys
        // were put before the failure.
        try {
            jsonObject.put("deviceInfo_id",deviceInfo_id);
            jsonObject.put("scene_name",scene_name);
            jsonObject.put("level_id",level_id);
            jsonObject.put("level_start_time",level_start_time);
            jsonObject.put("level_load_time",level_load_time);
            jsonObject.put("level_complete_time",level_complete_time);
            jsonObject.put("quality",quality);
            jsonObject.put("max_fps",max_fps);
            jsonObject.put("avg_fps",avg_fps);
            jsonObject.put("shake_fps_num",shake_fps_num);
            jsonObject.put("low_fps_num",low_fps_num);
            jsonObject.put("long_fps_num",long_fps_num);
            jsonObject.put("caton_fps_num",caton_fps_num);
            // The PSS fields are written under the keys max_memory and avg_memory.
            jsonObject.put("max_memory",max_pss);
            jsonObject.put("avg_memory",avg_pss);
            jsonObject.put("oss_file_name",oss_file_name);
            jsonObject.put("user_id",user_id);
            jsonObject.put("tag",collect_tag);
        }catch (Throwable e){}

        return jsonObject.toString();
    }

    public boolean isValid(){
       // Valid only with non-empty user id, scene name and level id; device id, timestamps and
       // statistics are not checked.
       if(TextUtils.isEmpty(user_id)){
           return false;
       }
       if(TextUtils.isEmpty(scene_name)) {
           return false;
       }
       if(TextUtils.isEmpty(level_id)){
           return false;
       }
       return true;
    }

}
