/*
 * Relays JHTools account, payment, anti-addiction and exit events to Unity and exposes static
 * calls that drive the platform. init stores the Activity in the static context field and
 * registers one listener whose callbacks build small JSON payloads and pass them to SendMsg, which
 * tags each with a numeric type and posts it on the UI thread. login, logout, switchAccount and
 * queryPreventAddiction do nothing while context is null, and SendMsg drops messages then, so init
 * must come first.
 */
package com.elvano.dmbj;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jhtools.sdk.JHToolsPayParams;
import com.jhtools.sdk.JHToolsProductQueryResult;
import com.jhtools.sdk.JHToolsUserExtraData;
import com.jhtools.sdk.platform.JHToolsExitListener;
import com.jhtools.sdk.platform.JHToolsInitV2Listener;
import com.jhtools.sdk.platform.JHToolsPlatform;
import com.jhtools.sdk.utils.JHToolsGUtils;
import com.jhtools.sdk.verify.JHToolsToken;
import com.jhtools.sdk.verify.JHToolsVerify;
import com.unity3d.player.UnityPlayer;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;

import java.util.List;

/**
 * Bridges the JHTools platform and Unity. Platform callbacks become JSON messages to
 * JHSDK_Callback on the MelleRel object. The static methods rely on context being set by init.
 */
public class JHToolMySDK {
	private static final String TAG = "JHToolsSDK";
	private static JHToolMySDK _instance;
	public static Activity context;
	public static final boolean debug = false;

	/**
	 * Codes written into the "type" field of every message so the receiver can tell events apart;
	 * product query results have no code and are never sent.
	 */
	private static int TYPE_INIT = 0;
	private static int TYPE_LOGIN = 1;
	private static int TYPE_PAY = 2;
	private static int TYPE_LOGOUT = 3;
	private static int TYPE_FCM = 4; // 防沉迷
	private static int TYPE_SWITCHAccount = 5;
	private static int TYPE_EXIT = 6;


	/// <summary>
	/// 获得当前JHToolMySDK的实例对象
	/// </summary>
	/// <returns>返回当前JHToolMySDK的实例对象</returns>
	public static JHToolMySDK getInstance() {
		// Created on first call and reused afterwards; all state other than this instance is
		// static.
		if (_instance == null)
			_instance = new JHToolMySDK();
		return _instance;
	}

	private JHToolMySDK() {

	}

	/**
	 * Sends {"type":n,"result":{...}}, leaving out "result" when obj is null; a failed login, for
	 * example, arrives as {"type":1}. Messages built while context is null are dropped.
	 */
	public static void SendMsg(final int type, final JSONObject obj) {

		if (context != null) {
			final JSONObject rtobj = new JSONObject();
			rtobj.put("type", type);
			if (obj != null) {
				rtobj.put("result", obj);
			}
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("MelleRel", "JHSDK_Callback", JsonUtils.toJSONString(rtobj));
				}
			});
		}
	}

	public static void SendMsg(int type) {
		SendMsg(type, null);
	}

	public static void SendLogin(JHToolsToken data)  {
		JHToolMySDK.SendMsg(TYPE_LOGIN, getLoginJsonObj(data));
	}

	/**
	 * Shared by login success and account switch, so both messages carry the same ten keys.
	 */
	private static JSONObject getLoginJsonObj(JHToolsToken data){
		JSONObject obj = new JSONObject();
		obj.put("userId", data.getUserId());
		obj.put("appID", data.getAppId());
		obj.put("channelID", data.getChannelID());
		obj.put("channelUserID", data.getChannelUserID());
		obj.put("channelUserName", data.getChannelUserName());
		obj.put("channelUserNick", data.getChannelUserNick());
		obj.put("createTime", data.getCreateTime());
		obj.put("lastLoginTime", data.getLastLoginTime());
		obj.put("name", data.getName());
		obj.put("token", data.getToken());
		return obj;
	}

	public void init(Activity context) {
		// Writes the static field, so every later static call uses this Activity; calling init
		// again replaces it.
		this.context = context;

		JHToolsPlatform.getInstance().init(context, new JHToolsInitV2Listener() {

			@Override
			public void onLogout() {
				Log.d(TAG, "onLogout:");
				JHToolMySDK.SendMsg(TYPE_LOGOUT);
			}

			@Override
			public void onInitResult(int status, String msg) {
				Log.d(TAG, "onInitResult:" + status + ";msg:" + msg);

				JSONObject obj = new JSONObject();
				obj.put("msg", msg);
				obj.put("code", status);
				JHToolMySDK.SendMsg(TYPE_INIT, obj);
			}

			@Override
			public void onLoginResult(int status, JHToolsToken data) {
				// 登录的回调
				Log.d(TAG, "onLoginResult:" + status);
				// Only statuses 4 and 5 are handled; any other status is logged and sends nothing.
				switch (status) {
				case 5: // 登录失败
					JHToolMySDK.SendMsg(TYPE_LOGIN);
					Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
					break;
				case 4: // 登录成功
					JHToolMySDK.SendLogin(data);
					break;
				}
			}

			@Override
			public void onPayResult(int status, String msg) {
				Log.d(TAG, "pay result. code:" + status + ";msg:" + msg);
				JSONObject obj = new JSONObject();
				obj.put("msg", msg);
				obj.put("code", status);

				JHToolMySDK.SendMsg(TYPE_PAY, obj);
			}

			@Override
			public void onPreventAddictionResult(JHToolsVerify result) {
				// Only an enabled anti-addiction result is forwarded, as type 4 with no payload; a
				// disabled one sends nothing.
				Log.d(TAG, "onPreventAddictionResult:");
				// 处理防沉迷
				if (result.isOpenPreventAddiction()) {
					// 开启了防沉迷
					JHToolMySDK.SendMsg(TYPE_FCM);
				}
			}

			// The list is only logged; nothing reaches Unity.
			@Override
			public void onProductQueryResult(List<JHToolsProductQueryResult> result) {
				// 商品查询结果
				Log.d(TAG, "product query result:" + result.size());
			}

			@Override
			public void onSwitchAccount(JHToolsToken data) {
				// 切换了账号
				Log.d(TAG, "onSwitchAccount:");
				JHToolMySDK.SendMsg(TYPE_SWITCHAccount, JHToolMySDK.getLoginJsonObj(data));
			}
		});
	}

	public static void login() {
		if (context != null) {
			// The platform call is posted to the stored Activity's UI thread; with no context it
			// is silently skipped.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JHToolsPlatform.getInstance().login(context);
				}
			});
		}
	}

	public static void queryPreventAddiction() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JHToolsPlatform.getInstance().queryPreventAddictionInfo();
				}
			});
		}
	}

	public static void logout() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JHToolsPlatform.getInstance().logout();
				}
			});
		}
	}

	public static void switchAccount() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JHToolsPlatform.getInstance().switchAccount();
				}
			});
		}
	}

	public static void exitGame() {
		// Runs on the caller's thread without a context check; type 6 is sent only once the
		// platform reports the exit.
		JHToolsPlatform.getInstance().exitGame(new JHToolsExitListener() {
			@Override
			public void onGameExit() {
				JHToolMySDK.SendMsg(TYPE_EXIT);
			}
		});
	}



	public static void submitExtraData(String jsonData) {
		JSONObject obj = JsonUtils.parseObject(jsonData);
		JHToolsUserExtraData data = new JHToolsUserExtraData();
		data.setDataType(obj.getIntValue("dataType"));
		data.setMoneyNum(obj.getIntValue("moneyNum"));
		data.setRoleCreateTime(obj.getIntValue("roleCreateTime"));
		data.setRoleID(obj.getString("roleID"));
		data.setRoleName(obj.getString("roleName"));
		data.setRoleLevel(obj.getString("roleLevel"));
		// Not read from the input: always the current time in seconds, e.g. 12,345,678 ms becomes
		// 12,345.
		data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
		data.setServerID(obj.getIntValue("serverID"));
		data.setServerName(obj.getString("serverName"));
		data.setPower(obj.getString("power"));
		data.setVip(obj.getString("vip"));
		JHToolsPlatform.getInstance().submitExtraData(data);
	}


	public static void pay(String jsonData) {
		JSONObject obj = JsonUtils.parseObject(jsonData);
		JHToolsPayParams params = new JHToolsPayParams();
		// Quantity is fixed at one regardless of the input.
		params.setBuyNum(1);
		params.setCoinNum(obj.getIntValue("coinNum"));
		params.setExtension(obj.getString("extension")); // 自定义扩展信息
		params.setPrice(obj.getIntValue("price")); // 游戏内道具价格
		params.setProductId(obj.getString("productId")); // 商品ID
		params.setProductName(obj.getString("productName")); // 商品名称
		params.setProductDesc(obj.getString("productDesc")); // 商品描述
		// Input keys use "roleID" and "serverID"; "roleLevel" is read as an int here but as a
		// string in submitExtraData.
		params.setRoleId(obj.getString("roleID")); // 玩家角色ID
		params.setRoleLevel(obj.getIntValue("roleLevel")); // 玩家角色等级
		params.setRoleName(obj.getString("roleName")); // 玩家角色名称
		params.setServerId(obj.getString("serverID")); // 玩家当前角色所在的服务器ID
		params.setServerName(obj.getString("serverName")); // 玩家当前角色所在的服务器名称
		params.setVip(obj.getString("vip")); // vip等级

		String url = obj.getString("payNotifyUrl");
		// The notify URL is set only when present and non-empty; otherwise the params are left
		// without one.
		if(url != null && !url.isEmpty()) {
			params.setPayNotifyUrl(url); // 支付回调url
		}
		// Called on the caller's thread with the stored Activity, without the null check the other
		// actions use.
		JHToolsPlatform.getInstance().pay(context, params);
	}

	public static String getDeviceID(){
		// Uses the Activity stored by init.
		return JHToolsGUtils.getDeviceID(context);
	}
}
