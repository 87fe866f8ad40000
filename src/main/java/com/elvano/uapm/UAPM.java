/*
 * Exposes a static facade through which a game drives performance monitoring: initContext stores
 * the Context and starts logging, init fetches remote configuration asynchronously and decides
 * whether monitoring is switched on, and the loadLevel, loadLevelComplete and levelFinished calls
 * bracket each scene. Each public setter and level call is gated on the static isOpen flag, and
 * the level calls also need isInit and a non-empty userId, so the working order is initContext,
 * init (with its callback succeeding), setUserId, then loadLevel. A level's measurements run
 * through the Fps singleton and the shared MonitorBean, and finishing a level hands off to Report,
 * while a countdown timer ends any level left open for five minutes.
 */
package com.elvano.uapm;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.elvano.uapm.callback.OnConfigCallback;
import com.elvano.uapm.internal.bean.MonitorBean;
import com.elvano.uapm.internal.fps.Fps;
import com.elvano.uapm.internal.fps.FrameUpdateManager;
import com.elvano.uapm.internal.report.Report;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.ConfigBean;
import com.elvano.uapm.utils.InitBean;
import com.elvano.uapm.utils.MD5Utils;
import com.elvano.uapm.utils.UAPMUtils;

import java.io.File;
import java.util.Random;

public class UAPM {

    private static final String VERSION = "1.0.1";
    private static final String FILE_HEAD = "upam";//文件夹名称
    /**
     * 1000 * 60 * 5 = 300000 ms, used as the total length of the countdown created in
     * setCountDownTimer.
     */
    private static final long LEVEL_TIME_OVER = 1000 * 60 * 5;//定义单次调用接口最长时间

    private static Context mContext;
    private static ConfigBean configBean;
    /**
     * Shared level registry: loadLevel adds the new scene to it, levelFinished clears it, and its
     * isWork flag tells loadLevel whether a previous level must be closed first.
     */
    private static MonitorBean mMonitor = new MonitorBean();
    private static InitBean initBean;
    /**
     * isOpen only becomes true inside a successful init callback whose config reports 1, so it is
     * the switch the public calls check first.
     */
    private static boolean isInit = false;
    private static boolean isOpen = false;

    /**
     * Read directly by FPSHandler.start when a level begins, so it must be set before loadLevel;
     * while it is empty, loadLevel refuses to start.
     */
    public static String userId = "";
    /**
     * Quality handed to the FPS monitor by loadLevel; loadLevelAndQuality passes its own value
     * instead.
     */
    public static int globalQuality = 1;
    private static int targetFrameRate;

    /**
     * Counts retries of the current init; each public init resets it to 0 so a new call gets a
     * fresh budget.
     */
    private static int reInitCount = 0;
    private static CountDownTimer countDownTimer = null;


    private UAPM() {
        mMonitor = new MonitorBean();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化UAPM组件
     *
     * @param context 全局对象
     */
    public static void initContext(final Context context) {
        // Must run before init: UAPMUtils.init, Report and getRootPath all read this static
        // Context.
        mContext = context;
        BCoreLog.initClientLog(mContext);
        BCoreLog.e("------------------------------");
        BCoreLog.e("------UAPM VERSION:" + VERSION + "------");
        BCoreLog.e("------------------------------");
        BCoreLog.d("uapm initContext成功");
    }

    /**
     * 初始化UAPM
     * 初始化结果会返回到OnConfigCallback
     *
     * @param appId     appId
     * @param appKey    appKey
     * @param gameId    gameId
     * @param gameType  gameType
     * @param gpuVendor gpuVendor
     * @param gpuRenderer gpuRenderer
     * @param gpuVersion gpuVersion
     */
    public static void init(final String appId, final String appKey, final String gameId, final int gameType, final String gpuVendor,final String gpuRenderer,final String gpuVersion) {
        reInitCount = 0;
        requestInit(appId, appKey, gameId, gameType, gpuVendor, gpuRenderer, gpuVersion);
    }

    /**
     * 请求配置，失败时最多重试3次
     */
    private static void requestInit(final String appId, final String appKey, final String gameId, final int gameType, final String gpuVendor,final String gpuRenderer,final String gpuVersion) {
        // The request is asynchronous; until onResult reports success, isOpen stays false and
        // every gated call is ignored.
        UAPMUtils.init(mContext, appId, appKey, gameId, gameType, new OnConfigCallback() {
            @Override
            public void onResult(int code, ConfigBean configBean) {
                // Only code 0 counts as success; any other code takes the retry path.
                if (code == 0) {
                    isInit = true;
                    UAPM.configBean = configBean;
                    isOpen = configBean.getIsOpen() == 1;
                    // When the server reports monitoring off, isInit is still set but Report and
                    // initBean stay uninitialised, and the gated calls return early.
                    if (isOpen) {
                        //判断是否开启检测
                        Report.instance().init(mContext,gpuVendor,gpuRenderer,gpuVersion);
                        initBean = new InitBean(appId, gameId, gameType);
                        BCoreLog.d("uapm init成功");
                    } else {
                        BCoreLog.d("uapm isOpen: false [UAPM后台关闭]");
                    }
                } else {
                    // reInitCount runs 0, 1, 2, 3, so a failed first request is followed by at
                    // most three retries, four requests in all, each issued from inside the
                    // previous callback.
                    if (reInitCount < 3) {
                        reInitCount++;
                        UAPM.requestInit(appId, appKey, gameId, gameType,gpuVendor,gpuRenderer,gpuVersion);
                        BCoreLog.d("uapm init失败，开启重试");
                    } else {
                        BCoreLog.d("uapm init失败,功能无法正常运行,请检查appid和appkey是否正常");
                    }
                }
            }
        });
    }


    /**
     * 帧刷新驱动
     *
     * @param currentTime 帧时间
     */
    public static void UAPMUpdate(long currentTime) {
        // Forwards each frame timestamp to FrameUpdateManager; unlike the other entry points it is
        // not gated on isOpen.
        FrameUpdateManager.instance().doFrame(currentTime);
    }


    /**
     * 设置用户id
     *
     * @param id 用户id
     */
    public static void setUserId(String id) {
        // Until a successful init has reported monitoring on, the value is only logged and
        // discarded, so setting it before the init callback loses it.
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return;
        }
        userId = id;
        BCoreLog.d("setUserId:" + id);
    }

    /**
     * 设置全局品质
     *
     * @param quality 全局品质
     */
    public static void setGlobalQuality(int quality) {
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return;
        }
        globalQuality = quality;
        BCoreLog.d("setGlobalQuality:" + quality);
    }


    public static void setTargetFrameRate(int frameRate){
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return;
        }
        targetFrameRate = frameRate;
        BCoreLog.d("setTargetFrameRate:" + frameRate);
    }

    /**
     * 获取根文件目录
     */
    public static String getRootPath() {
        // Gives "<files dir>/upam/" with a trailing separator, or an empty string when initContext
        // has not been called.
        return mContext != null ? mContext.getFilesDir() + File.separator + FILE_HEAD + File.separator : "";
    }


    /**
     * 加载场景
     *
     * @param scene_name 场景名
     * @param quality    场景画质
     * @return level_id  场景id
     */
    public static String loadLevelAndQuality(String scene_name, int quality) {
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return "";
        }
        BCoreLog.d("loadLevel sceneName:" + scene_name + "  quality:" + quality);
        if (!isInit) {
            BCoreLog.e("请先进行初始化");
            return "";
        }

        if (TextUtils.isEmpty(userId)) {
            BCoreLog.e("请先设置USER_ID");
            return "";
        }

        // Starting a level while one is active closes the previous one first, which reports its
        // data and cancels its timer.
        if (mMonitor.isWork) {
            levelFinished();
        }

        // The id is the MD5 hex of the scene name, current millis and a random number from 0 to
        // 998, e.g. "lobby_<millis>_42"; the random part separates two loads of the same scene in
        // the same millisecond.
        String level_id = MD5Utils.md5Hex(scene_name + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(999));
        mMonitor.add(scene_name, level_id);
        Fps.instance().work(scene_name, level_id, quality);
        // Cancelling before creating keeps a single timer alive, so the five-minute limit counts
        // from the most recent load.
        finalizeCountDownTimer();
        setCountDownTimer();

        return level_id;
    }

    /**
     * 加载场景
     *
     * @param scene_name 场景名
     * @return level_id  场景id
     */
    public static String loadLevel(String scene_name) {
        // Same steps as loadLevelAndQuality, except the quality comes from globalQuality as set by
        // setGlobalQuality.
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return "";
        }
        BCoreLog.d("loadLevel sceneName:" + scene_name + "  quality:" + globalQuality);
        if (!isInit) {
            BCoreLog.e("请先进行初始化");
            return "";
        }

        if (TextUtils.isEmpty(userId)) {
            BCoreLog.e("请先设置USER_ID");
            return "";
        }

        if (mMonitor.isWork) {
            levelFinished();
        }

        String level_id = MD5Utils.md5Hex(scene_name + "_" + System.currentTimeMillis() + "_" + new Random().nextInt(999));
        mMonitor.add(scene_name, level_id);
        Fps.instance().work(scene_name, level_id, globalQuality);
        finalizeCountDownTimer();
        setCountDownTimer();

        return level_id;
    }


    /**
     * 加载完成
     */
    public static void loadLevelComplete() {
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return;
        }
        BCoreLog.d("loadLevelComplete");
        if (!isInit) {
            BCoreLog.e("请先进行初始化");
            return;
        }

        // Unlike the load calls, an empty userId returns here without logging.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Fps.load records the load-complete time once per level; repeated calls are ignored until
        // levelFinished.
        Fps.instance().load();
    }

    /**
     * 场景结束
     */
    public static void levelFinished() {
        if (!isOpen) {
            BCoreLog.d("uapm is closed");
            return;
        }
        BCoreLog.d("levelFinished");
        if (!isInit) {
            BCoreLog.e("请先进行初始化");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // FPS capture is shut down before the monitor is cleared and Report uploads; the timer is
        // cancelled last, including when the timer itself triggered this call.
        Fps.instance().shutdown();
        mMonitor.clear();
        Report.instance().reportUAPM();
        finalizeCountDownTimer();
    }


    /**
     * 获取监控数据
     */
    public static MonitorBean getMonitor() {
        return mMonitor;
    }

    /**
     * 获取配置数据
     */
    public static ConfigBean getConfig() {
        return configBean;
    }


    /**
     * 获取上报初始数据
     */
    public static InitBean getInitBean() {
        return initBean;
    }


    /**
     * 创建场景超时计时器（5分钟，每分钟回调一次）
     */
    private static void setCountDownTimer() {
        // Runs 300000 ms with a tick every 60000 ms; regular ticks pass a positive remainder and
        // do nothing, so only the final onTick(0) from onFinish ends the level.
        countDownTimer = new CountDownTimer(LEVEL_TIME_OVER, 1000 * 60) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished == 0) {
                    BCoreLog.d("对局超时，自动结束对决采集。");
                    levelFinished();
                }
            }

            @Override
            public void onFinish() {
                // the countdown's end is its tick with nothing remaining
                onTick(0);
            }
        };
        countDownTimer.start();
    }

    private static void finalizeCountDownTimer() {
        // Does nothing when no timer exists; nulling the field lets the next load create a fresh
        // one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
