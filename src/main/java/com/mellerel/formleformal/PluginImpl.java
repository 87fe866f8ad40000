/*
 * Connects the platform layer to the QuickSDK channel SDK. A lazily created singleton reads its
 * own config block from SdkConfig. init registers notifiers that turn channel init, login, logout,
 * switch, exit and pay results into PlatformCallback messages and codes. The other public methods
 * forward login, payment, role upload, lifecycle and extension calls to the channel SDK. init must
 * run first, because it stores the activity that later calls use and loads notifyUrl and
 * autologin. Payment runs in two steps: PluginTools.getOrderId supplies an order id, then localPay
 * builds and submits the channel order.
 */
package com.mellerel.formleformal;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.su.platform.utils.BaseTools;
import com.elvano.su.platform.utils.PluginTools;

import java.util.Map;

import org.json.JSONObject;

public class PluginImpl extends PlatformTmp {

    private static PluginImpl instance;
    private Activity mActivity;
    private String notifyUrl;
    private String autologin;
    /**
     * Key for this plugin's SdkConfig block, also passed to PluginTools.getOrderId.
     */
    private static final String JAR_NAME = "com.mellerel.formleformal.PluginImpl";
    /**
     * Field initializers run in the private constructor, so the config map and privacy flag are
     * read once, when the singleton is created. melleRelPrivacy is null when the key is absent.
     */
    private Map<String,String> mSdkConfig = SdkConfig.getInstance().getMapByName(JAR_NAME);
    private String melleRelPrivacy = mSdkConfig.get("mellerel_users_privacy");

    /**
     * The null check and the creation both happen under the class lock, so concurrent first calls
     * get a single instance.
     */
    public static PluginImpl getInstance() {
        synchronized (PluginImpl.class){
            if(instance==null){
                instance=new PluginImpl();
            }
            return instance;
        }
    }

    private PluginImpl() {
    }

    /**
     * A privacy flag of "0" delays channel init until the privacy prompt succeeds. Any other
     * value, null included, registers the notifiers and starts init at once. In both paths the
     * notifiers are registered before Sdk.init is called.
     */
    public void init(final Activity activity) {
        this.mActivity = activity;
        if("0".equals(melleRelPrivacy)){
            BCoreLog.d("init start 使用渠道隐私协议");
            initPrivace();
        }else {
            BCoreLog.d("init start 使用游族隐私协议");
            initCallback();
            Sdk.getInstance().init(mActivity, mSdkConfig.get("productcode"), mSdkConfig.get("productkey"));
        }
        // These fields are assigned after init has been started, and each is null if its key is
        // missing. The later checks use "0".equals(autologin), which treats null as not "0".
        notifyUrl = mSdkConfig.get("notifyurl");
        autologin = mSdkConfig.get("autologin");
    }

    /**
     * On success this runs the same registration and init as the direct path. On failure it
     * reports init failure with -10014, the same code as a channel init failure, and only the
     * message tells the two apart.
     */
    private void initPrivace(){
        Sdk.getInstance().showPrivace(mActivity, new BaseCallBack() {
            @Override
            public void onSuccess(Object... results) {
                BCoreLog.d("showPrivace onSuccess");
                initCallback();
                Sdk.getInstance().init(mActivity, mSdkConfig.get("productcode"), mSdkConfig.get("productkey"));
            }

            @Override
            public void onFailed(Object... results) {
                BCoreLog.d("showPrivace onFailed");
                PlatformCallback.getInstance().initResult("init failed| showPrivace onFailed" , -10014);
            }
        });

    }

    private void initCallback(){
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            @Override
            public void onSuccess() {
                BCoreLog.d("init success");
                // On success it stores the "isRead" preference, runs the status check, and only
                // then reports success with code 1.
                PreferenceTools.saveBoolean(mActivity, "isRead", true);
                PlatformHandler.getInstance().checkPAStatus(null);
                PlatformCallback.getInstance().initResult("init success", 1);
            }

            @Override
            public void onFailed(String error, String msg) {
                BCoreLog.d("init failed");
                PlatformCallback.getInstance().initResult("init failed|" + error + "|" + msg, -10014);
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                BCoreLog.d("login success");
                BCoreLog.d("userInfo: token received");
                // A successful login is not reported through loginResult here. The UID and token
                // are built into platform params and handed to PluginTools.loginVerify.
                JSONObject jsonObject = PluginBase.assembleLoginPlatformParam(userInfo.getUID(),userInfo.getToken());
                PluginTools.loginVerify(userInfo.getUID(), jsonObject);
            }

            @Override
            public void onCancel() {
                BCoreLog.d("login cancel");
                PlatformCallback.getInstance().loginResult("login cancel", -10105);
            }

            @Override
            public void onFailed(String error, String msg) {
                BCoreLog.d("login failde |" + error + "|" + msg);
                PlatformCallback.getInstance().loginResult("login failde|" + error + "|" + msg, -10104);
            }
        });

        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

            @Override
            public void onSuccess() {
                BCoreLog.d("logout success|");
                // The third argument is 110 when autologin is "0" and 109 otherwise. Logout
                // failure always passes 109.
                if ("0".equals(autologin)) PlatformCallback.getInstance().logoutResult("logout success", 1, 110);
                else PlatformCallback.getInstance().logoutResult("logout success", 1, 109);
            }

            @Override
            public void onFailed(String error, String msg) {
                BCoreLog.d("logout failed|" + error + "|" + msg);
                PlatformCallback.getInstance().logoutResult("logout failed|" + error + "|" + msg, -10304, 109);
            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                BCoreLog.d("Switch success");
                // A switch is always reported as a logout with 110. Only when autologin is not "0"
                // is the new user also sent to loginVerify. Switch cancel and failure are only
                // logged.
                if ("0".equals(autologin)) PlatformCallback.getInstance().logoutResult("logout success", 1, 110);
                else {
                    PlatformCallback.getInstance().logoutResult("logout success", 1, 110);
                    BCoreLog.d("userInfo: token received");
                    JSONObject jsonObject = PluginBase.assembleLoginPlatformParam(userInfo.getUID(), userInfo.getToken());
                    PluginTools.loginVerify(userInfo.getUID(), jsonObject);
                }
            }

            @Override
            public void onCancel() {
                BCoreLog.d("Switch onCancel");
            }

            @Override
            public void onFailed(String error, String msg) {
                BCoreLog.d("Switch onFailed|" + error + "|" + msg);
            }
        });

        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {
                BCoreLog.d("exit success");
                // A completed exit reports 103, and failure reports -10404 with the error details.
                PlatformCallback.getInstance().exitResult("has exit page", 103);
            }

            @Override
            public void onFailed(String error, String msg) {
                BCoreLog.d("exit failde|" + error + "|" + msg);
                PlatformCallback.getInstance().exitResult("exit failed|" + error + "|" + msg, -10404);
            }
        });

        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                // Success reports code 1 and does not use the order ids. Cancel reports -10206 and
                // failure reports -10204.
                PlatformCallback.getInstance().payResult("onPaySuccess", 1);
            }

            @Override
            public void onCancel(String msg) {
                BCoreLog.d("onCancel|" + msg);
                PlatformCallback.getInstance().payResult("onPayCancel msg = " + msg, -10206);
            }

            @Override
            public void onFailed(String error, String msg, String trace) {
                BCoreLog.d("onFailed|" + error + "|" + msg + "|" + trace);
                PlatformCallback.getInstance().payResult("onPayFailed|" + error + "|" + msg + "|" + trace, -10204);
            }
        });
    }

    /**
     * Each of login and logout runs the base class step first, then calls the channel User API
     * with the stored activity.
     */
    public void login() {
        super.login();
        User.getInstance().login(mActivity);
    }

    public void logout() {
        super.logout();
        User.getInstance().logout(mActivity);
    }

    /**
     * The game data is converted once and captured for the callback. amount is truncated to int,
     * so 6.99 is sent as 6. Only a success callback is given, and localPay runs only when an order
     * id arrives. opSid falls back to the server id when the game data has no "opSid".
     */
    public void pay(final float amount, final String productId, final String productName, final String productDesc, final String pointRate, final String pointName, final String callbackUrl, final String extraParam, final int gameHasBalance) {
        super.pay(amount, productId, productName, productDesc, pointRate, pointName, callbackUrl, extraParam, gameHasBalance);
        final GameData gameData = PlatformData.getInstance().getGameData().convert();
        PluginTools.getOrderId(JAR_NAME, (int)amount, gameHasBalance, productId, productName, extraParam, gameData, new BaseTools.IOrderIdSuccessCallBack() {

            @Override
            public void onSuccess(String tip, String orderId) {
                String opSid = gameData.getData("opSid",gameData.getServerId());
                localPay(opSid, orderId, (int)amount, productId, productName, productDesc, pointRate, pointName, gameData);
            }
        });

    }

    /**
     * When the channel shows its own exit dialog, the outcome arrives later through the
     * ExitNotifier with 103 or -10404. Otherwise this reports 105 right away.
     */
    public void exit() {
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(mActivity);
        } else {
            PlatformCallback.getInstance().exitResult("exit page", 105);
        }

    }


    /**
     * onCreate passes PlatformModule's activity. Every other lifecycle forward passes mActivity,
     * which init sets.
     */
    public void onCreate() {
        super.onCreate();
        Sdk.getInstance().onCreate(PlatformModule.getInstance().getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(mActivity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(mActivity);
    }

    public void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(mActivity);
    }

    public void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(mActivity);
    }

    public void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BCoreLog.d("onRequestPermissionsResult requestCode==" + requestCode);
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public int getLogoutType() {
        // The logout type is fixed at 114.
        return 114;
    }

    @Override
    public void onLevelUp() {
        // Level-up and enter-game upload the role with isCreate false, and role creation passes
        // true.
        super.onLevelUp();
        uploadRole(false);
    }

    @Override
    public void onCreateRole() {
        super.onCreateRole();
        uploadRole(true);
    }

    @Override
    public void onEnterGame() {
        super.onEnterGame();
        uploadRole(false);
    }

    /**
     * Builds the channel role record from freshly converted game data, using a default for each
     * missing extra key. For example, vip becomes "0", gender becomes "男", and roleCreateTime gets
     * a fixed default string. The server id is passed through dealServerId.
     */
    private void uploadRole(boolean isCreate) {
        GameData gameData = PlatformData.getInstance().getGameData().convert();
        String opSid = gameData.getData("opSid",gameData.getServerId());

        final GameRoleInfo gameRoleInfo = new GameRoleInfo();

        gameRoleInfo.setServerID(dealServerId(opSid));
        gameRoleInfo.setServerName(gameData.getServerName());
        gameRoleInfo.setGameRoleName(gameData.getRoleName());
        gameRoleInfo.setGameRoleID(gameData.getRoleId());
        gameRoleInfo.setGameBalance(gameData.getData("balance",""));
        gameRoleInfo.setVipLevel(gameData.getData("vip","0"));
        gameRoleInfo.setGameUserLevel(gameData.getRoleLevel());
        gameRoleInfo.setPartyName(gameData.getData("partyname",""));
        gameRoleInfo.setRoleCreateTime(gameData.getData("roleCreateTime", "1498043738"));
        gameRoleInfo.setPartyId(gameData.getData("partyid","0"));
        gameRoleInfo.setGameRoleGender(gameData.getData("gender","男"));
        gameRoleInfo.setGameRolePower(gameData.getData("power","0"));
        gameRoleInfo.setPartyRoleId(gameData.getData("partyroleid","0"));
        gameRoleInfo.setPartyRoleName(gameData.getData("partyrolename",""));
        gameRoleInfo.setProfessionId(gameData.getData("professionid","0"));
        gameRoleInfo.setProfession(gameData.getData("profession",""));
        gameRoleInfo.setFriendlist(gameData.getData("friendlist",""));

        User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, isCreate);
    }

    /**
     * Submits the channel payment with a smaller role record than uploadRole builds.
     */
    private void localPay(String opSid, String orderId,int amount,String productId,String productName,String productDesc, String pointRate, String pointName,GameData gameData){
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(dealServerId(opSid));
        gameRoleInfo.setServerName(gameData.getServerName());
        gameRoleInfo.setGameRoleName(gameData.getRoleName());
        gameRoleInfo.setGameRoleID(gameData.getRoleId());
        gameRoleInfo.setGameBalance(gameData.getData("balance",""));
        gameRoleInfo.setVipLevel(gameData.getData("vip", ""));
        gameRoleInfo.setGameUserLevel(gameData.getRoleLevel());
        gameRoleInfo.setPartyName(gameData.getData("partyname",""));
        gameRoleInfo.setRoleCreateTime(gameData.getData("roleCreateTime", "1498043738"));
        gameRoleInfo.setVipLevel(gameData.getData("vip","0"));

        OrderInfo orderInfo = new OrderInfo();
        // The order id fills both the CP order id and the extras params. The count is always 1 and
        // the amount is the truncated int.
        orderInfo.setCpOrderID(orderId);
        orderInfo.setGoodsName(productName);
        orderInfo.setCount(1);
        orderInfo.setAmount(amount);
        orderInfo.setGoodsID(productId);
        orderInfo.setExtrasParams(orderId);
        orderInfo.setGoodsDesc(productDesc);
        // With notifyUrl "N/" and osdk_conf_id "12" the callback is "N/12". A missing id gives
        // notifyUrl alone.
        String osdkConfId = PlatformConfig.getInstance().getData("osdk_conf_id", "");
        // callback URL is the configured notify URL followed by the config id
        orderInfo.setCallbackUrl(notifyUrl + osdkConfId);
        Payment.getInstance().pay(mActivity, orderInfo, gameRoleInfo);

    }

    /**
     * Worked example: "10012345678901" exceeds 2147483647, so this returns "2345678901". An id
     * that is null or not numeric makes parseLong throw, and the catch returns opSid unchanged.
     */
    public String dealServerId (String opSid){
        try {
            // ids beyond int range carry a 4-character prefix that is dropped
            if(Long.parseLong(opSid) > Integer.MAX_VALUE ){
                return opSid.substring(4);
            }
            return opSid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opSid;
    }

    /**
     * param is only logged. The extension result is returned only when that function is supported.
     * Otherwise the answer is false, and any exception, including unboxing a null result, also
     * gives false.
     */
    public Boolean isAppInstalled(Map<String,Object> param){
        BCoreLog.d("isAppInstalled = " + param);
        try{
            if (Extend.getInstance().isFunctionSupported(17283)){
                return (boolean)Extend.getInstance().callFunction(mActivity,17283);
            }
        }catch (Exception e){
            BCoreLog.d("isAppInstalled error");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing "schemeUrl" becomes the string "null" through String.valueOf. The extension call
     * runs later on the UI thread, so this try/catch covers only reading param and posting the
     * task, not the task's own body.
     */
    public void launchOrDownloadApp(Map<String,Object> param){
        BCoreLog.d("launchOrDownloadApp = " + param);
        try{
            final String schemeUrl =String.valueOf(param.get("schemeUrl"));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Extend.getInstance().isFunctionSupported(17284)){
                        Extend.getInstance().callFunctionWithParams(mActivity,17284,schemeUrl);
                        BCoreLog.d("launchOrDownloadApp callFunctionWithParams");
                    }else{
                        BCoreLog.d("launchOrDownloadApp functionUnSupported");
                    }
                }
            });
        }catch (Exception e){
            BCoreLog.d("launchOrDownloadApp error");
            e.printStackTrace();
        }
    }
}
