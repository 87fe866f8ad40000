/*
 * Collects frame timing for one scene at a time and saves it as files under the monitor and
 * configs directories. The public calls start, stop, load and doFrame only post messages to a
 * handler on its own monitor thread, so frame processing and start or stop run there strictly in
 * posting order. That handler registers and unregisters this object with FrameUpdateManager and
 * passes work to a second handler on a jank thread. Messages 1, 2 and 3 on the jank thread write
 * frame data, per-second FPS values and config JSON to disk. The private write methods are called
 * only from the jank thread, so file I/O never runs on the caller's thread.
 */
package com.elvano.uapm.internal.fps;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.elvano.uapm.UAPM;
import com.elvano.uapm.callback.FrameCallback;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.MD5Utils;
import com.elvano.uapm.utils.YZFileUtils;

import java.io.File;
import java.util.ArrayDeque;

/**
 * 注册到FrameUpdateManager 监听器,通过 doFrame 回调采集帧数据，写入monitor目录
 */
public class FpsMonitor implements FrameCallback {
    /**
     * Handler on monitorThread that takes the HANDLER_* codes below and runs every collection step
     * in queue order.
     */
    private FPSHandler mIoHandler;
    /**
     * Handler on jankThread; only the file writes run here, which keeps disk I/O out of the
     * monitor thread's frame queue.
     */
    private JankHandler mJankHandler;
    private static final int HANDLER_START = 0;
    private static final int HANDLER_PROCESS = 1;
    private static final int HANDLER_STOP = 2;
    private static final int HANDLER_LOAD = 3;

    public FpsMonitor() {
        // Both threads are started before getLooper() is called, because getLooper() returns null
        // for a thread that was never started. They stay alive for the life of this object.
        HandlerThread monitorThread = new HandlerThread("monitorThread");
        HandlerThread jankThread = new HandlerThread("jankThread");
        monitorThread.start();
        jankThread.start();
        mIoHandler = new FPSHandler(monitorThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The whole dispatch is wrapped so that any Throwable is swallowed and the monitor
                // looper keeps serving later messages. processFrame errors also get their own log
                // line.
                try {
                    if (msg.what == HANDLER_START) {
                        String scene_name = msg.getData().getString("scene_name", "");
                        String level_id = msg.getData().getString("level_id", "");
                        int quality = msg.getData().getInt("quality", 0);
                        // Both the scene name and the level id are required, and a missing key
                        // reads as "". A start message without either one registers nothing, so no
                        // frames are ever delivered for it.
                        if (!TextUtils.isEmpty(scene_name) && !TextUtils.isEmpty(level_id)) {
                            start(scene_name, level_id, quality);//开始采集
                            // Frames can only arrive after this registration, so every
                            // HANDLER_PROCESS message is queued behind the start message that
                            // enabled it.
                            FrameUpdateManager.instance().addFrameListener(FpsMonitor.this);
                            startCollectConfig(mJankHandler);
                        }
                    } else if (msg.what == HANDLER_STOP) {
                        // Frame messages posted before stop are already ahead of this one in the
                        // queue, so they are processed first. Unregistering here stops any new
                        // ones from being posted.
                        mIoHandler.stop();
                        FrameUpdateManager.instance().removeFrameListener(FpsMonitor.this);
                        startCollectConfig(mJankHandler);
                        startCollectFPS(mJankHandler);
                    } else if (msg.what == HANDLER_PROCESS) {
                        try {
                            processFrame(msg, mJankHandler);
                        } catch (Throwable e) {
                            BCoreLog.e("UAPM processFrame 处理帧数据异常:" + e.getMessage());
                        }
                    } else if (msg.what == HANDLER_LOAD) {
                        load();
                    }
                } catch (Throwable th) {

                }
            }
        };

        mJankHandler = new JankHandler(jankThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 1 carries a frame buffer for a scene; it is skipped unless scene_id and a
                // non-empty buffer are both present.
                if (msg.what == 1) {
                    try {
                        String scene_id = msg.getData().getString("scene_id");
                        // The buffers travel in the Bundle as Serializable values. A value of
                        // another type throws ClassCastException, which the catch prints and
                        // drops.
                        ArrayDeque<String> jankFpsBuffer
                                = (ArrayDeque<String>) msg.getData().getSerializable("jankFpsBuffer");

                        if (scene_id != null && jankFpsBuffer != null && jankFpsBuffer.size() > 0) {
                            FpsMonitor.this.writeFrame(scene_id, jankFpsBuffer);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    try {
                        ArrayDeque<String> fpsItemBeanBuffer
                                = (ArrayDeque<String>) msg.getData().getSerializable("fpsItemBean");
                        String scene_id = msg.getData().getString("scene_id");
                        // Unlike code 1, only the buffer is checked here, and scene_id goes into
                        // the path as given.
                        if (fpsItemBeanBuffer != null && fpsItemBeanBuffer.size() > 0) {
                            FpsMonitor.this.writeFPS(scene_id, fpsItemBeanBuffer);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3) {
                    try {
                        // Code 3 writes whatever config string arrives, with no emptiness check.
                        String config = msg.getData().getString("configJson");
                        String scene_id = msg.getData().getString("scene_id");
                        FpsMonitor.this.writeConfig(scene_id, config);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Writes at most eleven buffers per session. start() resets the counter to 0, and the guard
     * admits counts 0 through 10, so the twelfth buffer and every later one are dropped.
     */
    private void writeFrame(String scene_id, ArrayDeque<String> jankFpsBuffer) {
        if (frameWriteCount <= 10) {
            // The directory name joins the MD5 of the user id and the scene id. Report.reportFile
            // later zips each such directory as one upload unit.
            String dirFile = UAPM.getRootPath() + "monitor/" + MD5Utils.md5Hex(UAPM.userId) + "_" + scene_id;
            String profilePath = dirFile + File.separator + "frame";
            File dir = new File(profilePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.isDirectory()) {
                dir.delete();
            }
            StringBuffer stringBuffer = new StringBuffer();
            // Each item is followed by '|', so a buffer holding a and b is written as a|b|.
            for (String item : jankFpsBuffer) {
                stringBuffer.append(item).append("|");
            }
            YZFileUtils.write(stringBuffer.toString(), dir);
            BCoreLog.v("采集帧数据 写入文件path:" + profilePath);
            jankFpsBuffer.clear();
            // Counting here ties the cap to buffers actually passed to YZFileUtils.write.
            frameWriteCount += 1;
        }
    }

    /**
     * Writes the per-second FPS buffer to <root>monitor/<md5 of userId>_<scene_id>/fps in the same
     * '|'-terminated format as writeFrame. There is no limit on how many times this runs.
     */
    private void writeFPS(String scene_id, ArrayDeque<String> fpsItemBeanBuffer) {
        String dirFile = UAPM.getRootPath() + "monitor/" + MD5Utils.md5Hex(UAPM.userId) + "_" + scene_id;
        String fpsJsonPath = dirFile + File.separator + "fps";
        File file = new File(fpsJsonPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {
            file.delete();
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (String item : fpsItemBeanBuffer) {
            stringBuffer.append(item).append("|");
        }
        YZFileUtils.write(stringBuffer.toString(), file);//保存每秒帧率value
        BCoreLog.v("采集FPS 写入文件path:" + fpsJsonPath);
        fpsItemBeanBuffer.clear();
    }

    /**
     * Writes the config JSON as a single file named <md5 of userId>_<scene_id> under
     * <root>configs. Report.reportConfig parses each such file as one JSON object and posts it.
     */
    private void writeConfig(String scene_id, String config) {
        String configPath = UAPM.getRootPath() + "configs/" + MD5Utils.md5Hex(UAPM.userId) + "_" + scene_id;
        File file = new File(configPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {
            file.delete();
        }

        if (file.exists()) {
            file.delete();
        }
        YZFileUtils.write(config, file);
        BCoreLog.v("采集Config 写入文件path:" + configPath);
    }


    /**
     * Caps writeFrame calls per session; start() resets it and the jank thread increments it.
     */
    int frameWriteCount = 0;
    /**
     * 开始采集FPS
     */
    public void start(String scene_name, String level_id, int quality) {
        // Reset at once on the calling thread, before the start message is handled, so the new
        // session's frame writes count from 0.
        frameWriteCount = 0;
        if (mIoHandler != null) {
            Message message = mIoHandler.obtainMessage();
            message.what = HANDLER_START; // 开始
            Bundle bundle = new Bundle();
            bundle.putString("scene_name", scene_name); //场景名称
            bundle.putString("level_id", level_id); //场景id
            bundle.putInt("quality", quality); // 画质
            message.setData(bundle);
            mIoHandler.sendMessage(message);
        }
    }

    /**
     * 加载
     */
    public void load() {
        if (mIoHandler != null) {
            // Only posts HANDLER_LOAD; the work itself runs later on the monitor thread.
            mIoHandler.sendEmptyMessage(HANDLER_LOAD);
        }
    }

    /**
     * 采集结束
     */
    public void stop() {
        if (mIoHandler != null) {
            // Returns at once; the stop is handled on the monitor thread after any frame messages
            // already queued.
            mIoHandler.sendEmptyMessage(HANDLER_STOP);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (mIoHandler != null) {
            Message message = mIoHandler.obtainMessage();
            message.what = HANDLER_PROCESS; // 测量FPS
            // The timestamp is boxed into a Long in msg.obj. One message per frame keeps frame
            // processing serialized on the monitor thread.
            message.obj = frameTimeNanos;
            mIoHandler.sendMessage(message);
        }
    }
}
