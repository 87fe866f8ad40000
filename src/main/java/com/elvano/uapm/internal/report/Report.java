/*
 * Uploads collected performance data from a single background thread. init sets up the OSS client,
 * the report thread, a battery receiver and a device id, then queues a one-off device profile post
 * for one second later. Each reportUAPM call runs one pass: it posts the finished config JSON
 * files to the collect endpoint and deletes them on code 0, then zips at most one finished monitor
 * directory and uploads it to OSS. Data for the current level is skipped in both steps.
 * uploadCache stops a directory from being picked again while its asynchronous upload is in
 * flight.
 */
package com.elvano.uapm.internal.report;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elvano.uapm.UAPM;
import com.elvano.uapm.internal.cpu.CpuUsage;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.uapm.utils.BatteryReceiver;
import com.elvano.uapm.utils.ConfigBean;
import com.elvano.uapm.utils.HttpResponse;
import com.elvano.uapm.utils.HttpUtil;
import com.elvano.uapm.utils.MD5Utils;
import com.elvano.uapm.utils.PreferenceTools;
import com.elvano.uapm.utils.Tools;
import com.elvano.uapm.utils.UAPMUtils;
import com.elvano.uapm.utils.YZFileUtils;
import com.elvano.uapm.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Report {
    /**
     * Message codes for the report thread: one starts a full report pass, the other sends the
     * one-off device profile.
     */
    private static final int HANDLER_REPORT = 1;
    private static final int HANDLER_UAPM_BASE = 2;
    private Handler mReportHandler;
    /**
     * Holds the names of monitor directories that are being zipped or uploaded. The OSS completion
     * callbacks remove names as well as the report thread, and Vector's methods are synchronized.
     */
    private Vector<String> uploadCache = new Vector<>();
    /**
     * Stays null when UAPM.getConfig() returned null during init; reportOSS then drops every
     * upload.
     */
    private OSS oss;
    private Context context;
    private String gpuVendor;
    private String gpuRenderer;
    private String gpuVersion;

    public static Report instance() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        private static final Report sInstance = new Report();
    }


    /**
     * Must run before reportUAPM does anything, because it creates the report thread. The GPU
     * strings are stored only here and are read only by reportUAPMBase.
     */
    public void init(Context context, String gpuVendor, String gpuRenderer, String gpuVersion) {
        this.context = context;
        this.gpuVendor = gpuVendor;
        this.gpuRenderer = gpuRenderer;
        this.gpuVersion = gpuVersion;
        // initOSS runs before the thread exists, so oss is already set when the first upload can
        // be scheduled.
        initOSS(context);
        start();
        context.registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        buildDeviceId(context);
        if (mReportHandler != null) {
            // The base profile is sent once per init call, one second later, on the report thread.
            mReportHandler.sendEmptyMessageDelayed(HANDLER_UAPM_BASE, 1000);
        }
    }

    public void start() {
        // The handler and its thread are created only once.
        if (mReportHandler == null) {
            HandlerThread reportThread = new HandlerThread("reportThread");
            reportThread.start();
            mReportHandler = new Handler(reportThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HANDLER_REPORT) {
                        report();
                    } else if (msg.what == HANDLER_UAPM_BASE) {
                        // The game id and user id are read when the message runs, not when it was
                        // queued. Without an init bean, null is passed and reportUAPMBase returns
                        // without posting.
                        reportUAPMBase(context, UAPM.getInitBean() != null ? UAPM.getInitBean().getGameId() : null,
                                UAPM.userId);
                    }
                }
            };
        }
    }

    public void reportUAPM() {
        if (mReportHandler != null) {
            // Removing any pending report first collapses repeated calls into one queued pass. A
            // pass that is already running is not interrupted.
            mReportHandler.removeMessages(HANDLER_REPORT);
            mReportHandler.sendEmptyMessage(HANDLER_REPORT);
        }
    }

    /**
     * Builds one JSON object describing the device, game and GPU, wraps it in a one-element array
     * under the form key data, and posts it. The result is only logged and never retried.
     */
    private void reportUAPMBase(Context context, String game_id, String userId) {
        try {
            if (game_id == null || userId == null || UAPM.getInitBean() == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_id", game_id);
            jsonObject.put("dev_model", Build.MODEL);
            jsonObject.put("os_version", Tools.getAndroidVerion());
            jsonObject.put("battery_level", Tools.getBattery());
            jsonObject.put("game_version", Tools.getVersionName(context));
            jsonObject.put("yoozoo_id", "");
            jsonObject.put("pre_account", userId);
            jsonObject.put("openGL_version", Tools.getGLESVersion(context));
            jsonObject.put("cpu_max_khz", CpuUsage.getMaxCpuFreq());
            jsonObject.put("cpu_min_khz", CpuUsage.getMinCpuFreq());
            jsonObject.put("cpu_core_num", CpuUsage.getNumCores());
            jsonObject.put("cpu_model", CpuUsage.getCpuName());
            jsonObject.put("gpu_render", gpuRenderer);
            jsonObject.put("gpg_provider", gpuVendor);
            jsonObject.put("gpu_version", gpuVersion);
            jsonObject.put("resolution", Tools.getResolution(context));
            jsonObject.put("tag", "collect_uapm_info");
            jsonObject.put("deviceInfo_id", PreferenceTools.getString(context, PreferenceTools.KEY_DEVICE_ID));
            JSONArray paramsArray = new JSONArray();
            paramsArray.put(jsonObject);
            Map<String, String> params = new HashMap<>();
            params.put("data", paramsArray.toString());
            HttpResponse httpResponse = new HttpResponse();
            // Game area 0 selects the collect_cn key and any other value selects collect_global;
            // each key is passed together with a fallback URL.
            String baseUrl = UAPM.getInitBean().getGameArea() == 0 ? UAPMUtils.getUrl(context, "collect_cn", "https://collect.cn-region.example")
                    : UAPMUtils.getUrl(context, "collect_global", "https://collect.global-region.example");
            HttpUtil.postBody(baseUrl, params, new HashMap<String, String>(), httpResponse);
            BCoreLog.e(httpResponse.getMessage());
            // A response that isn't JSON, or has no code field, throws and ends up in the catch as
            // a failure log.
            JSONObject responseJson = new JSONObject(httpResponse.getMessage());
            int code = Integer.parseInt(responseJson.get("code").toString());
            if (code == 0) {
                BCoreLog.d("[UAPMBase]上传成功");
            }
        } catch (Throwable e) {
            BCoreLog.d("[UAPMBase]上传失败:" + e.getMessage());
        }

    }

    /**
     * A new id is generated only when the stored id is empty, so the same id is reused afterwards.
     * The Android id is combined with the current time before hashing, so a regenerated id differs
     * even on the same device.
     */
    private void buildDeviceId(Context context) {
        String deviceId = PreferenceTools.getString(context, PreferenceTools.KEY_DEVICE_ID);
        if ("".equals(deviceId)) {
            String idString = MD5Utils.md5Hex(Tools.getAndroidId(context) + "_" + System.currentTimeMillis());
            PreferenceTools.saveString(context, PreferenceTools.KEY_DEVICE_ID, idString);
        }
    }

    private void report() {
        // Configs are handled first, then at most one monitor directory; both run on the report
        // thread.
        reportConfig();
        reportFile();
    }

    /**
     * Batches the config files directly under <root>configs into one POST and deletes them only
     * when the server returns code 0.
     */
    private void reportConfig() {
        String dirFile = UAPM.getRootPath() + "configs";
        List<String> reportList = new ArrayList<>();
        File dir = new File(dirFile);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] subFile = dir.listFiles();

        // Only the first 100 entries from listFiles() are considered per pass. listFiles gives no
        // ordering guarantee, so which 100 is unspecified, and the rest wait for later passes.
        int length = subFile.length;
        if (length > 100) {
            length = 100;
        }

        for (int i = 0; i < length; i++) {
            // The name rebuilt here follows writeConfig's naming for the current level, so the
            // config still being collected is left alone.
            String currentName = MD5Utils.md5Hex(UAPM.userId) + "_" + UAPM.getMonitor().level_id;
            // 不是当前关卡的配置文件，且不是目录
            if (!currentName.equals(subFile[i].getName()) && !subFile[i].isDirectory()) {
                String filename = subFile[i].getAbsolutePath();
                reportList.add(filename);
            }
        }

        if (reportList.size() == 0) {
            BCoreLog.d("暂无config数据");
            return;
        }
        // Guards the getInitBean().getGameArea() call below.
        if (!allowReport()) {
            return;
        }
        JSONArray paramsArray = new JSONArray();
        for (int i = 0; i < reportList.size(); i++) {
            try {
                String content = YZFileUtils.readFileContent(new File(reportList.get(i)));
                // A file whose content isn't a JSON object is printed and left out of this batch.
                JSONObject params = new JSONObject(content);
                paramsArray.put(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Nothing is posted when every file failed to parse.
            if (paramsArray.length() > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("data", paramsArray.toString());
                HttpResponse httpResponse = new HttpResponse();
                String baseUrl = UAPM.getInitBean().getGameArea() == 0 ? UAPMUtils.getUrl(context, "collect_cn", "https://collect.cn-region.example")
                        : UAPMUtils.getUrl(context, "collect_global", "https://collect.global-region.example");
                HttpUtil.postBody(baseUrl, params, new HashMap<String, String>(), httpResponse);
                BCoreLog.d(httpResponse.getMessage());
                JSONObject responseJson = new JSONObject(httpResponse.getMessage());
                int code = Integer.parseInt(responseJson.get("code").toString());
                // Files are deleted only on code 0. On any other code, or an exception, they stay
                // and are sent again on the next pass.
                if (code == 0) {
                    for (String filePath : reportList) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            BCoreLog.d(file.getAbsolutePath() + "文件已删除");
                        }
                    }
                }
            }
        } catch (Throwable th) {

        }
    }

    /**
     * Reporting is allowed only once UAPM has an init bean.
     */
    private boolean allowReport() {
        if (UAPM.getInitBean() == null) {
            return false;
        }
        return true;
    }

    /**
     * Handles one directory per pass. It picks the first monitor subdirectory that belongs to
     * neither the current level nor uploadCache, zips it into <root>cache/<name>.zip and passes it
     * to reportOSS.
     */
    private void reportFile() {
        BCoreLog.d("reportFile start");

        String dirFile = UAPM.getRootPath() + "monitor";
        File dir = new File(dirFile);
        if (!dir.exists() || !dir.isDirectory()) {
            BCoreLog.d("没有monitor文件夹");
            return;
        }
        File[] subFile = dir.listFiles();
        // listFiles() returns null on an I/O error; both null and empty end the pass.
        if (subFile == null || subFile.length <= 0) {
            return;
        }
        File tempFile = null;
        try {
            for (File fileItem : subFile) {
                if (fileItem.isDirectory()) {
                    String currentName = MD5Utils.md5Hex(UAPM.userId) + "_" + UAPM.getMonitor().level_id;
                    if (!currentName.equals(fileItem.getName())) {
                        if (!uploadCache.contains(fileItem.getName())) {
                            tempFile = fileItem;
                            // The name is claimed before zipping, so later passes skip this
                            // directory until the zip check or reportOSS releases it.
                            uploadCache.add(tempFile.getName());
                            // The break limits each pass to one directory; three waiting
                            // directories need three reportUAPM calls.
                            break;
                        }
                    }
                }
            }

            if (tempFile != null) {
                BCoreLog.d("需要上报的文件夹路径：" + tempFile.getAbsolutePath());

                String zipDic = UAPM.getRootPath() + "cache";
                String dicPath = zipDic + "/" + tempFile.getName() + ".zip";
                BCoreLog.d("需要上报的zip路径：" + dicPath);
                File zipDicFile = new File(zipDic);
                if (!zipDicFile.exists()) {
                    zipDicFile.mkdirs();
                }
                ZipUtils.ZipFolder(tempFile.getAbsolutePath(), dicPath);
                File zipFile = new File(dicPath);

                if (zipFile.exists() && zipFile.isFile()) {
                    reportOSS(zipFile, tempFile);
                } else {
                    // Zipping produced no file, so the name is released and a later pass can
                    // retry.
                    uploadCache.remove(tempFile.getName());
                }
            } else {
                BCoreLog.d("没有file需要上报");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化 OSS 服务
     */
    public void initOSS(Context context) {
        // Without a config the client stays null, and reportOSS abandons every upload.
        ConfigBean configBean = UAPM.getConfig();
        if (configBean == null) {
            return;
        }
        String endpoint = configBean.getmEndPoint();
        String stsServer = configBean.getmStsApi();
        // Credentials come from the STS server URL in the config rather than from keys held in the
        // app.
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        ClientConfiguration conf = new ClientConfiguration();
        // Sets 8-second connect and socket timeouts, at most 5 concurrent requests, and 2 retries
        // for each failed request.
        conf.setConnectionTimeout(8000);
        conf.setSocketTimeout(8000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /**
     * Starts an asynchronous OSS upload and returns at once. Each early return and both callbacks
     * remove uploadFile's name from uploadCache, so the directory can be picked again.
     */
    private void reportOSS(File zipFile, File uploadFile) {
        ConfigBean configBean = UAPM.getConfig();
        if (oss == null || configBean == null) {
            BCoreLog.e("请先初始化OSS服务");
            uploadCache.remove(uploadFile.getName());
            return;
        }
        if (zipFile == null) {
            BCoreLog.e("zipfile == null");
            uploadCache.remove(uploadFile.getName());
            return;
        }
        // Underscores become path separators in the object key, so <md5>_1001.zip is stored as
        // <md5>/1001.zip and uploads are grouped by user hash.
        final String reportName = zipFile.getName().replace('_', '/');
        BCoreLog.e("reportName:" + reportName);
        // The bucket name comes from the same config that was checked above.
        PutObjectRequest put = new PutObjectRequest(configBean.getmBucketName(), reportName, zipFile.getAbsolutePath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                BCoreLog.d("currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                BCoreLog.d("文件上传成功:" + reportName);
                // Delete the source folder and its zip, then release the name.
                YZFileUtils.deleteFolder(uploadFile.getAbsolutePath());
                BCoreLog.d("文件删除:" + uploadFile.getAbsolutePath());
                YZFileUtils.deleteFolder(zipFile.getAbsolutePath());
                BCoreLog.d("文件删除:" + zipFile.getAbsolutePath());
                // Released only after both deletes, so the directory can't be picked again while
                // it still exists.
                uploadCache.remove(uploadFile.getName());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Released first, so the next pass retries the same directory.
                uploadCache.remove(uploadFile.getName());
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    BCoreLog.e(serviceException.getErrorCode());
                    BCoreLog.e(serviceException.getRequestId());
                    BCoreLog.e(serviceException.getHostId());
                    BCoreLog.e(serviceException.getRawMessage());
                }
            }
        });
    }


}
