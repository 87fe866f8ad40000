/*
 * Turns a stream of frame timestamps into per-level smoothness statistics and batches of raw
 * samples. start resets all state and fills an FpsCombBean with the level's identity; processFrame
 * then keeps a sliding window of the last four frame intervals, flags jank frames and folds each
 * second of frames into an FPS sample. Batches go to a second handler as messages tagged with the
 * level id: what 1 carries recent per-frame intervals around a jank, what 2 ten one-second FPS
 * samples, what 3 the bean's JSON summary. start must run before load, stop or processFrame, which
 * all use fpsBean.
 */
package com.elvano.uapm.internal.fps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvano.uapm.UAPM;
import com.elvano.uapm.internal.pss.Pss;
import com.elvano.uapm.utils.PreferenceTools;

import java.util.ArrayDeque;

public class FPSHandler extends Handler {

    /**
     * Buffer sizes processFrame enforces: 100 per-frame entries, and 10 one-second FPS samples per
     * batch.
     */
    public static final int MAX_FRAME_SIZE = 100;
    public static final int MAX_FPS_SIZE = 10;

    //一帧的差值（计算平滑度服务用的参数）
    long prv = 0;//上一帧时间
    /**
     * The slots fill in order 1 to 4 over the first four measured frames; afterwards they shift so
     * slot 4 is the newest interval and 1 to 3 the three before it.
     */
    long frameInterval1 = 0;//一帧的差值 1
    long frameInterval2 = 0;//一帧的差值 2
    long frameInterval3 = 0;//一帧的差值 3
    long frameInterval4 = 0;//一帧的差值 4
    long current = 0;//当前帧时间

    //FPS服务用的参数
    long z_time = 0;//合成FPS服务用的时间参数
    /**
     * Number of frames whose intervals are summed in z_time, so when z_time reaches 1000 ms it is
     * that second's frame count.
     */
    int z_count = 0;//合成FPS服务用的次数
    int prv_fps = 0;//上一FPS值
    long fps_count = 0;//帧计数（1秒频次递增）

    //数据采集参数
    ArrayDeque<String> frameBuffer = new ArrayDeque<>(MAX_FRAME_SIZE);
    ArrayDeque<String> fpsBeanBuffer = new ArrayDeque<>(MAX_FPS_SIZE);
    /**
     * Level of the latest jank in the current second (0 none, 1 or 2); written into that second's
     * sample and then reset.
     */
    int jank = 0;
    boolean isCollect = false;
    /**
     * Allows detections while it is 0 to 10, so at most 11 janks between resets by
     * stopCollectFrame; isCollect marks that the frame buffer should be sent again when it next
     * fills.
     */
    int jankCount = 0;
    long currentTime;

    FpsCombBean fpsBean;

    Bundle frameBundle = null;
    Bundle fpsBundle = null;
    Bundle configBundle = null;


    public FPSHandler(Looper looper) {
        super(looper);
    }


    public void start(String scene_name, String level_id, int quality) {
        prv = 0;
        frameInterval1 = 0;
        frameInterval2 = 0;
        frameInterval3 = 0;
        frameInterval4 = 0;
        z_time = 0;
        z_count = 0;
        current = 0;
        fps_count = 0;
        prv_fps = 0;
        fpsBean = new FpsCombBean();

        frameBuffer.clear();
        fpsBeanBuffer.clear();
        jank = 0;
        isCollect = false;
        jankCount = 0;
        frameBundle = new Bundle();
        fpsBundle = new Bundle();
        configBundle = new Bundle();
        currentTime = 0;
        // -1 marks that no memory sample has been taken yet in this level.
        appPss = -1;

        // Level id must be set before setUserId, which builds the upload file name from it.
        fpsBean.setScene_name(scene_name);
        fpsBean.setQuality(quality);
        fpsBean.setLevel_id(level_id);
        fpsBean.setLevel_start_time(String.valueOf(System.currentTimeMillis()));
        fpsBean.setUserId(UAPM.userId);
        if (UAPM.getContext() != null) {
            // The device id is filled only when a Context exists; isValid does not check it.
            fpsBean.setDeviceInfo_id(PreferenceTools.getString(UAPM.getContext(), PreferenceTools.KEY_DEVICE_ID));
        }
    }


    public void load() {
        // Requires start to have run, since fpsBean is null until then.
        fpsBean.setLevel_load_time(String.valueOf(System.currentTimeMillis()));
    }

    public void stop() {
        fpsBean.setLevel_complete_time(String.valueOf(System.currentTimeMillis()));
    }


    /**
     * 采集每秒钟的平均FPS和stutter类型
     */
    public void startCollectFPS(Handler mJankHandler) {
        // Nothing is sent for a level missing user, scene or level id, and the FPS buffer is then
        // kept rather than cleared.
        if (fpsBean == null || !fpsBean.isValid()) {
            return;
        }
        // a new Bundle for each message: the jank thread reads it later
        fpsBundle = new Bundle();
        Message msg = mJankHandler.obtainMessage();
        msg.what = 2;
        // The clone is a snapshot, so clearing the live buffer right after does not empty the copy
        // the receiving thread reads.
        fpsBundle.putSerializable("fpsItemBean", fpsBeanBuffer.clone());
        fpsBundle.putString("scene_id", fpsBean.getLevel_id());
        msg.setData(fpsBundle);
        mJankHandler.sendMessage(msg);
        fpsBeanBuffer.clear();
    }


    /**
     * 采集配置数据
     */
    public void startCollectConfig(Handler mJankHandler) {
        if (fpsBean == null || !fpsBean.isValid()) {
            return;
        }
        configBundle = new Bundle();
        Message msg = mJankHandler.obtainMessage();
        msg.what = 3;
        configBundle.putString("configJson", fpsBean.toJsonString());
        configBundle.putString("scene_id", fpsBean.getLevel_id());
        msg.setData(configBundle);
        mJankHandler.sendMessage(msg);
    }


    /**
     * 采集卡顿时的FPS和每帧时间详情
     */
    public void startCollectFrame(Handler mJankHandler) {
        if (fpsBean == null || !fpsBean.isValid()) {
            return;
        }
        frameBundle = new Bundle();
        Message msg = mJankHandler.obtainMessage();
        msg.what = 1;
        // Unlike the FPS path, the frame buffer is not cleared here; processFrame decides when to
        // clear or trim it.
        frameBundle.putSerializable("jankFpsBuffer", frameBuffer.clone());
        frameBundle.putString("scene_id", fpsBean.getLevel_id());
        msg.setData(frameBundle);
        mJankHandler.sendMessage(msg);
    }


    public void stopCollectFrame() {
        isCollect = false;
        jankCount = 0;
    }



    long appPss;
    /**
     * 数据采集逻辑分析
     *
     * @throws Throwable
     */
    public void processFrame(Message msg, Handler mJankHandler) throws Throwable {
        // msg.obj must hold a Long frame time; the first frame only seeds prv because an interval
        // needs two timestamps, and a time of 0 is treated as no previous frame.
        current = (Long) msg.obj;
        if (prv == 0) {
            prv = current;
        } else {
            if (frameInterval1 == 0) {
                frameInterval1 = (current - prv);
            } else if (frameInterval2 == 0) {
                frameInterval2 = (current - prv);
            } else if (frameInterval3 == 0) {
                frameInterval3 = (current - prv);
            } else if (frameInterval4 == 0) {
                frameInterval4 = (current - prv);
            } else {
                frameInterval1 = frameInterval2;
                frameInterval2 = frameInterval3;
                frameInterval3 = frameInterval4;
                frameInterval4 = (current - prv);
                currentTime = System.currentTimeMillis();

                // Jank needs the newest interval above twice the integer mean of the previous
                // three and above 83.33 ms. Example: 16, 17, 16 give 49 / 3 = 16, doubled 32; a 90
                // ms interval passes and gives jank 1, while 130 ms also exceeds 2000 / 16 = 125
                // and gives jank 2.
                if (frameInterval4 > ((frameInterval1 + frameInterval2 + frameInterval3) / 3) * 2 && frameInterval4 > 83.33 && jankCount <= 10) {
                    jank = 1;
                    if (frameInterval4 > (2 * 1000 / 16)) {
                        jank = 2;
                    }
                    isCollect = true;
                    /**
                     * 超过阈值就采集详细日志给队列 1
                     */
                    startCollectFrame(mJankHandler);
                    jankCount++;
                    // For the first five janks the frame buffer is emptied after sending so the
                    // next batch starts fresh; later janks let it keep accumulating.
                    if (jankCount <= 5) {
                        frameBuffer.clear();
                    }

                }

                // 2000 / 20 = 100, so each interval above 100 ms counts as one stutter frame,
                // independently of the jank test.
                if (frameInterval4 > (2 * 1000 / 20)) {
                    fpsBean.setCaton_fps_num();
                }

                z_time += frameInterval4;
                z_count++;

                // A second closes once summed intervals reach 1000 ms; e.g. 60 intervals of 17 ms
                // sum to 1020 and give a sample of 60. The overshoot is dropped, not carried into
                // the next second.
                if (z_time >= 1000) {
                    fps_count++;
                    fpsBean.setAvg_fps(z_count);
                    fpsBean.setMax_fps(z_count);
                    // Samples under 18 count as a low-FPS second, and a change of 8 or more from
                    // the previous sample counts as a shake; the first sample only seeds prv_fps.
                    if (z_count < 18) {
                        fpsBean.setLow_fps_num();
                    }

                    if (prv_fps == 0) {
                        prv_fps = z_count;
                    } else {
                        if (Math.abs(z_count - prv_fps) >= 8) {
                            fpsBean.setShake_fps_num();
                        }
                        prv_fps = z_count;
                    }

                    // Sample format is "<millis>_<frames in second>_<jank level>", e.g.
                    // "<millis>_58_1".
                    String dataItem = currentTime + "_" + z_count + "_" + jank;

                    // With ten samples already buffered, memory is sampled and the ten are sent
                    // before the eleventh is added, so each what-2 message covers ten seconds.
                    if (fpsBeanBuffer.size() >= MAX_FPS_SIZE) {
                        if (UAPM.getContext() != null) {
                            appPss = Pss.instance().getPssInfo(UAPM.getContext());
                            fpsBean.setAvg_pss(appPss);
                            fpsBean.setMax_pss(appPss);
                        }
                        /**
                         * 每满10秒采集一次数据给队列 2
                         */
                        startCollectFPS(mJankHandler);
                        startCollectConfig(mJankHandler);
                    }
                    fpsBeanBuffer.offer(dataItem);
                    z_time = 0;
                    z_count = 0;
                    jank = 0;
                }
            }

            //每帧的间隔时间诊断日志
            if (frameBuffer.size() >= MAX_FRAME_SIZE) {
                if (isCollect) {
                    /**
                     * 采集详细的帧数据给队列 1
                     */
                    startCollectFrame(mJankHandler);
                    stopCollectFrame();
                }
                frameBuffer.poll();
            }
            frameBuffer.offer(currentTime + "_" + (current - prv));
            // Updated last so every branch above measures against the previous frame.
            prv = current;
        }
    }
}
