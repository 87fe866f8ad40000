/*
 * Turns map-based requests into calls on the GServerSDK singleton for server lists, role lookups
 * and role reports, and turns the SDK's asynchronous answers into JSON strings for the
 * OnModuleListener that XSDKModule holds. The map-based query methods first read the listener and
 * Activity from XSDKModule, log every parameter, check the required keys (yz_game_id and opid,
 * plus osdk_user_id for role lookups) and fill defaults for optional ones such as opgameid,
 * packageId, paging and column lists. A failed parameter check in these methods sends a code -1
 * payload. Otherwise the SDK call gets an anonymous callback whose success reply has code 1 and
 * whose failure reply carries the SDK's own code and is also reported to StatsInternal. The role
 * report methods share getGSGameRole to build a GSGameRole from the map, and transferRoles chains
 * a role lookup into one createRole call per role found.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mellerel.bcore.platform.internal.PlatformData;
import com.elvano.uapm.utils.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.utils.StringUtil;
import com.elvano.gserver.GSDeleteCallBack;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.entity.GSGameRole;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance; the request methods read the current listener and Activity from
 * XSDKModule at the start of each call instead of keeping them in fields.
 */
public class XSDKHandler {

	public XSDKHandler() {
	}

	/**
	 * The holder class is initialised only on the first getInstance call, and class initialisation
	 * runs once, so every call returns the same lazily created object.
	 */
	private static class InstanceImpl {
		private static final XSDKHandler mInstance = new XSDKHandler();
	}

	public static final XSDKHandler getInstance() {
		return InstanceImpl.mInstance;
	}

	/**
	 * Looks up the URL type under "sp_url_type", with "1" as the second argument to getConfigInfo,
	 * and hands it with appId, appKey and the Context to the SDK's init.
	 */
	public void init(String appId, String appKey, Context context) {
		String urlType = ConfigHandler.getInstance().getConfigInfo("sp_url_type", "1");
		GServerSDK.getInstance().init(appId, appKey, urlType, context);
	}

	/**
	 * 设置间隔更新时间（秒）
	 * 
	 * @param params
	 */
	public void setUpdateInterval(Map<String, Object> params) {
		// A null map or an empty "seconds" value only logs a warning; this method has no callback,
		// so the caller gets no signal either way.
		if (params == null) {
			BCoreLog.w("XSDKHandler:setUpdateInterval|Map参数为空");
		} else {
			Object seconds = params.get("seconds");
			String secondsString = StringUtil.toString(seconds);
			if (TextUtils.isEmpty(secondsString)) {
				BCoreLog.w("XSDKHandler:setUpdateInterval|seconds参数为空");
			} else {
				try {
					// Parses as a decimal int: "300" gives 300, while "1.5", "5m" or a value past
					// Integer.MAX_VALUE such as "3000000000" throws NumberFormatException, which
					// is printed, and the SDK is not called.
					int second = Integer.valueOf(secondsString);
					GServerSDK.getInstance().setUpdateInterval(second);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private final String ServersCache = "ServersCachePreference";
	private final String DataKey = "DataCache";
	private final String TimeKey = "CacheTime";
	private String urlType;

	/**
	 * 查询区服
	 * 
	 * @param params
	 */
	public void queryServers(Map<String, Object> params) {
		// Both are read once here; the final listener is captured by resultCallBack, so the SDK's
		// later answer goes to this listener even if the one in XSDKModule changes meanwhile.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		// With no listener nothing can be reported, so this is the one exit of this method that
		// sends no payload.
		if (listener == null) {
			BCoreLog.d("queryServers|查询区服时回调监听为空直接返回");
			return;
		} else {

			// Built before any validation so that every failure below sends the same {code:-1,msg}
			// payload; the catch exists only because put declares JSONException.
			JSONObject errorCallBack = new JSONObject();
			try {
				errorCallBack.put("code", -1);
				errorCallBack.put("msg", "queryServers时参数为空");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Here a missing Activity is reported to the listener as the -1 error, unlike the role
			// lookups further down, which return silently in that case.
			if (activity == null) {
				BCoreLog.d("queryServers|查询区服时activity为空直接返回");
				listener.onModule("xsdk", "queryServers", errorCallBack.toString());
				return;
			} else {
				if (params == null) {
					BCoreLog.w("XSDKHandler:queryServers|Map参数为空");

					listener.onModule("xsdk", "queryServers", errorCallBack.toString());

					return;
				} else {
					// 打印全部参数
					for (String key : params.keySet()) {
						BCoreLog.d("XSDKHandler:queryServers|参数为key:" + key + ",value:" + params.get(key));
					}

					Object gameIdObj = params.get("yz_game_id");
					String gameId = StringUtil.toString(gameIdObj);

					// yz_game_id and opid must both be non-empty; either one missing ends the call
					// with the -1 payload.
					if (TextUtils.isEmpty(gameId)) {
						BCoreLog.w("XSDKHandler:queryServers|gameId参数为空");

						listener.onModule("xsdk", "queryServers", errorCallBack.toString());
						return;
					} else {
						Object opIdObj = params.get("opid");
						String opId = StringUtil.toString(opIdObj);

						if (TextUtils.isEmpty(opId)) {
							BCoreLog.w("XSDKHandler:queryServers|opId参数为空");

							listener.onModule("xsdk", "queryServers", errorCallBack.toString());
							return;
						} else {
							// opgameid 只要求不为null
							Object opGameIdObj = params.get("opgameid");
							String opGameId = StringUtil.toString(opGameIdObj);

							if (opGameId == null) {
								BCoreLog.w("XSDKHandler:queryServers|opGameId参数为null");

								listener.onModule("xsdk", "queryServers", errorCallBack.toString());

								return;
							}

							// "0" is sent to the SDK as an empty string: opgameid "0" becomes "",
							// while "12" or "" pass unchanged.
							if ("0".equals(opGameId)) {
								opGameId = "";
							}

							Object packageId = params.get("packageId");
							String packageIdString = StringUtil.toString(packageId);

							// 没传packageId不直接返回, 补""
							if (TextUtils.isEmpty(packageIdString)) {
								BCoreLog.w("XSDKHandler:queryServers|packageId参数为空");
								packageIdString = "";
							}

							// Both default to 0 and keep it when the key is missing or unparsable:
							// pageSize "20" gives 20, while "abc" prints a stack trace and leaves
							// 0. The values go to the SDK as they stand, with no range check.
							int pageSize = 0;
							int pageNo = 0;

							Object pageSizeObj = params.get("pageSize");
							String pageSizeString = StringUtil.toString(pageSizeObj);

							if (!TextUtils.isEmpty(pageSizeString))
								try {
									pageSize = Integer.valueOf(pageSizeString);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

							Object pageNoObj = params.get("pageNo");
							String pageNoString = StringUtil.toString(pageNoObj);

							if (!TextUtils.isEmpty(pageNoString))
								try {
									pageNo = Integer.valueOf(pageNoString);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

							Object backColumsObj = params.get("backColums");
							String backColumsString = StringUtil.toString(backColumsObj);

							Object backOnlyColumsObj = params.get("backOnlyColums");
							String backOnlyColumsString = StringUtil.toString(backOnlyColumsObj);

							// Column choice has a fixed precedence: a non-empty backOnlyColums
							// other than "[]" wins and is used exactly as given; otherwise a
							// non-empty backColums other than "[]" is used with op_sid ensured;
							// otherwise the default list of op_sid, is_active, is_recommend and
							// server_url is built.
							JSONArray backColums;

							if (!TextUtils.isEmpty(backOnlyColumsString) && !"[]".equals(backOnlyColumsString)) {
								try {
									BCoreLog.d("queryServers|使用backOnlyColums");
									backColums = new JSONArray(backOnlyColumsString);
								} catch (Exception e) {
									backColums = new JSONArray();
									backColums.put("op_sid");
								}
							} else if (!TextUtils.isEmpty(backColumsString) && !"[]".equals(backColumsString)) {
								try {
									BCoreLog.d("queryServers|使用backColums");
									backColums = new JSONArray(backColumsString);

									// op_sid is appended when the raw text lacks the double-quoted
									// token: backColums ["name"] becomes ["name","op_sid"], while
									// ["op_sid","name"] is kept as is. The test searches the
									// string, not the parsed elements.
									if (!backColumsString.contains("\"op_sid\"")) {
										backColums.put("op_sid");
									}
								} catch (JSONException e) {
									e.printStackTrace();

									// Unparsable backColums falls back to the same four columns as
									// the no-input default below, unlike a failed backOnlyColums,
									// which keeps only op_sid.
									backColums = new JSONArray();
									backColums.put("op_sid");
									backColums.put("is_active");
									backColums.put("is_recommend");
									backColums.put("server_url");
								}
							} else {
								backColums = new JSONArray();
								backColums.put("op_sid");
								backColums.put("is_active");
								backColums.put("is_recommend");
								backColums.put("server_url");
							}

							GServerCallBack resultCallBack = new GServerCallBack() {

								@Override
								public void onSuccess(int i, List<String> list) {

									try {
										JSONObject callBackResult = new JSONObject();
										callBackResult.put("code", 1);
										callBackResult.put("msg", "查询区服成功");

										JSONArray data = new JSONArray();

										for (int j = 0; j < list.size(); j++) {

											JSONObject item = new JSONObject(list.get(j));

											data.put(j, item);
										}

										JSONObject jsonObject = new JSONObject();
										jsonObject.put("totalCount", i);

										jsonObject.put("list", data);
										callBackResult.put("data", jsonObject);

										BCoreLog.d("queryServers|查询区服返回的结果为：" + callBackResult.toString());
										listener.onModule("xsdk", "queryServers", callBackResult.toString());

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(int code, String msg) {

									try {
										JSONObject callBackResult = new JSONObject();
										callBackResult.put("code", code);
										callBackResult.put("msg", "查询区服失败：" + msg);

										BCoreLog.d("queryServers|查询区服失败，msg为：" + msg);

										StatsInternal.getInstance().report("xsdk_queryServers", "查询区服失败",
												"code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());

										listener.onModule("xsdk", "queryServers", callBackResult.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							};

							// The result arrives only through resultCallBack; this method returns
							// as soon as the request has been handed to the SDK.
							GServerSDK.getInstance().queryGameServers(activity, gameId, opId, opGameId, pageSize, pageNo, packageIdString,
									resultCallBack, backColums);
						}
					}
				}
			}
		}
	}

	/**
	 * 查询推荐服
	 * 
	 * @param params
	 */
	public void queryRecoServers(Map<String, Object> params) {
		// Follows queryServers step for step; the differences are the isCache value, the extra
		// cover_style default column, the SDK method called, and the labels used in logs, payloads
		// and stats.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (listener == null) {
			BCoreLog.d("queryRecoServers|查询推荐服时回调监听为空直接返回");
			return;
		} else {

			JSONObject errorCallBack = new JSONObject();
			try {
				errorCallBack.put("code", -1);
				errorCallBack.put("msg", "queryRecoServers时参数为空");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (activity == null) {
				BCoreLog.d("queryRecoServers|查询推荐服时activity为空直接返回");
				listener.onModule("xsdk", "queryRecoServers", errorCallBack.toString());
				return;
			} else {
				if (params == null) {
					BCoreLog.w("XSDKHandler:queryRecoServers|Map参数为空");

					listener.onModule("xsdk", "queryRecoServers", errorCallBack.toString());

					return;
				} else {
					// 打印全部参数
					for (String key : params.keySet()) {
						BCoreLog.d("XSDKHandler:queryRecoServers|参数为key:" + key + ",value:" + params.get(key));
					}

					Object gameIdObj = params.get("yz_game_id");
					String gameId = StringUtil.toString(gameIdObj);

					if (TextUtils.isEmpty(gameId)) {
						BCoreLog.w("XSDKHandler:queryRecoServers|gameId参数为空");

						listener.onModule("xsdk", "queryRecoServers", errorCallBack.toString());
						return;
					} else {
						Object opIdObj = params.get("opid");
						String opId = StringUtil.toString(opIdObj);

						if (TextUtils.isEmpty(opId)) {
							BCoreLog.w("XSDKHandler:queryRecoServers|opId参数为空");

							listener.onModule("xsdk", "queryRecoServers", errorCallBack.toString());
							return;
						} else {

							// isCache is neither checked nor defaulted; whatever
							// StringUtil.toString gives for it goes to the SDK, just ahead of
							// packageId.
							Object isCache = params.get("isCache");
							String isCacheString = StringUtil.toString(isCache);

							// opgameid 只要求不为null
							Object opGameIdObj = params.get("opgameid");
							String opGameId = StringUtil.toString(opGameIdObj);

							if (opGameId == null) {
								BCoreLog.w("XSDKHandler:queryRecoServers|opGameId参数为null");

								listener.onModule("xsdk", "queryRecoServers", errorCallBack.toString());

								return;
							}

							if ("0".equals(opGameId)) {
								opGameId = "";
							}

							Object packageId = params.get("packageId");
							String packageIdString = StringUtil.toString(packageId);

							// 没传packageId不直接返回, 补""
							if (TextUtils.isEmpty(packageIdString)) {
								BCoreLog.w("XSDKHandler:queryRecoServers|packageId参数为空");
								packageIdString = "";
							}

							int pageSize = 0;
							int pageNo = 0;

							Object pageSizeObj = params.get("pageSize");
							String pageSizeString = StringUtil.toString(pageSizeObj);

							if (!TextUtils.isEmpty(pageSizeString))
								try {
									pageSize = Integer.valueOf(pageSizeString);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

							Object pageNoObj = params.get("pageNo");
							String pageNoString = StringUtil.toString(pageNoObj);

							if (!TextUtils.isEmpty(pageNoString))
								try {
									pageNo = Integer.valueOf(pageNoString);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

							Object backColumsObj = params.get("backColums");
							String backColumsString = StringUtil.toString(backColumsObj);

							Object backOnlyColumsObj = params.get("backOnlyColums");
							String backOnlyColumsString = StringUtil.toString(backOnlyColumsObj);

							JSONArray backColums;

							if (!TextUtils.isEmpty(backOnlyColumsString) && !"[]".equals(backOnlyColumsString)) {
								try {
									BCoreLog.d("queryRecoServers|使用backOnlyColums");
									backColums = new JSONArray(backOnlyColumsString);
								} catch (Exception e) {
									backColums = new JSONArray();
									backColums.put("op_sid");
								}
							} else if (!TextUtils.isEmpty(backColumsString) && !"[]".equals(backColumsString)) {
								try {
									BCoreLog.d("queryRecoServers|使用backColums");
									backColums = new JSONArray(backColumsString);

									if (!backColumsString.contains("\"op_sid\"")) {
										backColums.put("op_sid");
									}
								} catch (JSONException e) {
									e.printStackTrace();

									// Both this fallback and the no-input default below have five
									// columns: the four used by queryServers plus cover_style.
									backColums = new JSONArray();
									backColums.put("op_sid");
									backColums.put("is_active");
									backColums.put("is_recommend");
									backColums.put("server_url");
									backColums.put("cover_style");
								}
							} else {
								backColums = new JSONArray();
								backColums.put("op_sid");
								backColums.put("is_active");
								backColums.put("is_recommend");
								backColums.put("server_url");
								backColums.put("cover_style");
							}

							GServerCallBack resultCallBack = new GServerCallBack() {

								@Override
								public void onSuccess(int i, List<String> list) {

									try {
										JSONObject callBackResult = new JSONObject();
										callBackResult.put("code", 1);
										callBackResult.put("msg", "查询推荐服成功");

										JSONArray data = new JSONArray();

										// Same parsing as in queryServers: one JSON object per
										// string, and any entry that fails to parse stops the
										// whole reply.
										for (int j = 0; j < list.size(); j++) {

											JSONObject item = new JSONObject(list.get(j));

											data.put(j, item);
										}

										JSONObject jsonObject = new JSONObject();
										jsonObject.put("totalCount", i);

										jsonObject.put("list", data);
										callBackResult.put("data", jsonObject);

										BCoreLog.d("queryRecoServers|查询推荐服返回的结果为：" + callBackResult.toString());
										listener.onModule("xsdk", "queryRecoServers", callBackResult.toString());

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(int code, String msg) {

									try {
										JSONObject callBackResult = new JSONObject();
										callBackResult.put("code", code);
										callBackResult.put("msg", "查询推荐服失败：" + msg);

										BCoreLog.d("queryRecoServers|查询推荐服失败，msg为：" + msg);

										// Failures are counted under the xsdk_queryRecoServers
										// stats key, apart from those of queryServers.
										StatsInternal.getInstance().report("xsdk_queryRecoServers", "查询推荐服失败",
												"code=" + code + ",msg=" + msg, PlatformData.getInstance().getStatsData());

										listener.onModule("xsdk", "queryRecoServers", callBackResult.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							};

							GServerSDK.getInstance().queryRecoServers(activity, gameId, opId, opGameId, pageSize, pageNo, isCacheString, packageIdString,
									resultCallBack, backColums);
						}
					}
				}
			}
		}
	}

	/**
	 * 查询最后登录的角色
	 * 
	 * @param params
	 */
	public void queryLastRole(Map<String, Object> params) {

		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (listener == null) {
			BCoreLog.d("queryLastRole|回调监听为空直接返回");
			return;
		}

		// Unlike the server queries, a missing Activity ends the call without telling the
		// listener; only parameter errors produce the -1 payload.
		if (activity == null) {
			BCoreLog.d("queryLastRole|activity为空直接返回");
			return;
		}

		JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "queryLastRole时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (params == null) {
			BCoreLog.w("XSDKHandler:queryLastRole|Map参数为空");
			listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
			return;
		} else {
			for (String key : params.keySet()) {
				BCoreLog.d("XSDKHandler:queryLastRole|参数为key:" + key + ",value:" + params.get(key));
			}

			Object gameIdObj = params.get("yz_game_id");
			String gameId = StringUtil.toString(gameIdObj);

			if (TextUtils.isEmpty(gameId)) {
				BCoreLog.w("XSDKHandler:queryLastRole|gameId参数为空");
				listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
				return;
			}

			Object opIdObj = params.get("opid");
			String opId = StringUtil.toString(opIdObj);

			if (TextUtils.isEmpty(opId)) {
				BCoreLog.w("XSDKHandler:queryLastRole|opId参数为空");
				listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
				return;
			}

			// Role lookups also need osdk_user_id to be non-empty, on top of yz_game_id and opid.
			Object userIdObj = params.get("osdk_user_id");
			String userId = StringUtil.toString(userIdObj);

			if (TextUtils.isEmpty(userId)) {
				BCoreLog.w("XSDKHandler:queryLastRole|userId参数为空");
				listener.onModule("xsdk", "queryLastRole", errorCallBack.toString());
				return;
			}

			Object opGameIdObj = params.get("opgameid");
			String opGameId = StringUtil.toString(opGameIdObj);

			// A null opgameid is accepted here and turned into "", where the server queries reject
			// it; "0" is then also mapped, so null, "" and "0" all reach the SDK as "".
			if (opGameId == null) {
				BCoreLog.d("XSDKHandler:queryLastRole|opGameId参数为空");
				opGameId = "";
			}

			if ("0".equals(opGameId)) {
				opGameId = "";
			}

			Object packageId = params.get("packageId");
			String packageIdString = StringUtil.toString(packageId);

			if (TextUtils.isEmpty(packageIdString)) {
				BCoreLog.w("XSDKHandler:queryLastRole|packageId参数为空");
				packageIdString = "";
			}

			// Stays null when backColums is missing or not a valid JSON array, and that null goes
			// to the SDK; unlike the server queries, no op_sid is added and no default list is
			// built.
			JSONArray backColums = null;
			Object backColumsObj = params.get("backColums");
			String backColumsString = StringUtil.toString(backColumsObj);

			if (!TextUtils.isEmpty(backColumsString)) {
				try {
					backColums = new JSONArray(backColumsString);
				} catch (JSONException e) {
					BCoreLog.d("XSDKHandler:queryLastRole|backColumsString无法转化为json");
				}
			}

			GSRolesCallBack callBack = new GSRolesCallBack() {
				@Override
				public void onSuccess(List<GSGameRole> list) {

					// The listener is fetched again when the SDK answers, shadowing the one
					// checked above, so the reply goes to whatever listener XSDKModule holds at
					// that moment.
					final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", 1);
						callBackResult.put("msg", "查询最后角色信息成功");

						// Only the first role in the SDK's list is reported, as a single object
						// under data rather than an array.
						GSGameRole roleItem = list.get(0);
						JSONObject item = new JSONObject();

						// Concatenating with "" turns the extend value into text; a null extend
						// would arrive as the string "null".
						item.put("extend", roleItem.getExtend() + "");
						item.put("yz_game_id", roleItem.getGameId());
						item.put("level", roleItem.getRoleLevel());
						item.put("opid", roleItem.getOpId());
						item.put("role_id", roleItem.getRoleId());
						item.put("role_name", roleItem.getRoleName());
						item.put("server_id", roleItem.getServerId());
						item.put("osdk_user_id", roleItem.getUserId());
						item.put("vip_grade", roleItem.getRoleVip());
						item.put("roleCreateTime", roleItem.getRoleCreateTime());
						item.put("roleLoginTime", roleItem.getLoginTime());

						// serverInfo is parsed from the role's stored string; any exception, such
						// as text that is not a JSON object, yields an empty object so the rest of
						// the role is still sent.
						try {
							item.put("serverInfo", new JSONObject(roleItem.getServerInfo()));
						} catch (Exception e) {
							BCoreLog.d("queryLastRole|转化区服信息的时候出错：" + e.getMessage());
							item.put("serverInfo", new JSONObject());
						}

						callBackResult.put("data", item);

						BCoreLog.d("queryLastRole|查询最后角色信息返回的结果为：" + callBackResult.toString());
						listener.onModule("xsdk", "queryLastRole", callBackResult.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// Failure replies carry the SDK's code, go to the listener current at callback
					// time, and are reported to StatsInternal under xsdk_queryLastRole.
					final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", code);
						callBackResult.put("msg", "查询最后角色信息失败：" + msg);

						BCoreLog.d("queryLastRole|查询最后角色信息失败，msg为：" + msg);

						StatsInternal.getInstance().report("xsdk_queryLastRole", "查询最后角色信息失败", "code=" + code + ",msg=" + msg,
								PlatformData.getInstance().getStatsData());

						listener.onModule("xsdk", "queryLastRole", callBackResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			GServerSDK.getInstance().queryLastLogin(activity, gameId, opId, opGameId, userId, packageIdString, backColums, callBack);
		}

	}

	/**
	 * 查询用户的角色列表
	 * 
	 * @param params
	 */
	public void queryRoles(Map<String, Object> params) {

		// Validates exactly as queryLastRole does and uses the same field mapping; the difference
		// is that every returned role is sent, as an array under data.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (listener == null) {
			BCoreLog.d("queryRoles|回调监听为空直接返回");
			return;
		}

		if (activity == null) {
			BCoreLog.d("queryRoles|activity为空直接返回");
			return;
		}

		JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "queryRoles时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (params == null) {
			BCoreLog.w("XSDKHandler:queryRoles|Map参数为空");
			listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
			return;
		} else {
			for (String key : params.keySet()) {
				BCoreLog.d("XSDKHandler:queryRoles|参数为key:" + key + ",value:" + params.get(key));
			}

			Object gameIdObj = params.get("yz_game_id");
			String gameId = StringUtil.toString(gameIdObj);

			if (TextUtils.isEmpty(gameId)) {
				BCoreLog.w("XSDKHandler:queryRoles|gameId参数为空");
				listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
				return;
			}

			Object opIdObj = params.get("opid");
			String opId = StringUtil.toString(opIdObj);

			if (TextUtils.isEmpty(opId)) {
				BCoreLog.w("XSDKHandler:queryRoles|opId参数为空");
				listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
				return;
			}

			Object userIdObj = params.get("osdk_user_id");
			String userId = StringUtil.toString(userIdObj);

			if (TextUtils.isEmpty(userId)) {
				BCoreLog.w("XSDKHandler:queryRoles|userId参数为空");
				listener.onModule("xsdk", "queryRoles", errorCallBack.toString());
				return;
			}

			Object opGameIdObj = params.get("opgameid");
			String opGameId = StringUtil.toString(opGameIdObj);

			if (opGameId == null) {
				BCoreLog.d("XSDKHandler:queryRoles|opGameId参数为空");
				opGameId = "";
			}

			if ("0".equals(opGameId)) {
				opGameId = "";
			}

			Object packageId = params.get("packageId");
			String packageIdString = StringUtil.toString(packageId);

			if (TextUtils.isEmpty(packageIdString)) {
				BCoreLog.w("XSDKHandler:queryRoles|packageId参数为空");
				packageIdString = "";
			}

			JSONArray backColums = null;
			Object backColumsObj = params.get("backColums");
			String backColumsString = StringUtil.toString(backColumsObj);

			if (!TextUtils.isEmpty(backColumsString)) {
				try {
					backColums = new JSONArray(backColumsString);
				} catch (JSONException e) {
					BCoreLog.d("XSDKHandler:queryRoles|backColumsString无法转化为json");
				}
			}

			GSRolesCallBack callBack = new GSRolesCallBack() {
				@Override
				public void onSuccess(List<GSGameRole> list) {

					final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", 1);
						callBackResult.put("msg", "查询角色信息成功");

						JSONArray data = new JSONArray();

						// Each role is written at index i with the same field names as
						// queryLastRole, so the array keeps the SDK's order; an empty list gives
						// data [].
						for (int i = 0; i < list.size(); i++) {
							GSGameRole roleItem = list.get(i);
							JSONObject item = new JSONObject();

							item.put("extend", roleItem.getExtend() + "");
							item.put("yz_game_id", roleItem.getGameId());
							item.put("level", roleItem.getRoleLevel());
							item.put("opid", roleItem.getOpId());
							item.put("role_id", roleItem.getRoleId());
							item.put("role_name", roleItem.getRoleName());
							item.put("server_id", roleItem.getServerId());
							item.put("osdk_user_id", roleItem.getUserId());
							item.put("vip_grade", roleItem.getRoleVip());
							item.put("roleCreateTime", roleItem.getRoleCreateTime());
							item.put("roleLoginTime", roleItem.getLoginTime());

							try {
								item.put("serverInfo", new JSONObject(roleItem.getServerInfo()));
							} catch (Exception e) {
								BCoreLog.d("queryRoles|转化区服信息的时候出错：" + e.getMessage());
								item.put("serverInfo", new JSONObject());
							}

							data.put(i, item);
						}

						callBackResult.put("data", data);

						BCoreLog.d("queryRoles|查询角色返回的结果为：" + callBackResult.toString());
						listener.onModule("xsdk", "queryRoles", callBackResult.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// Same failure path as queryLastRole, under the stats label xsdk_queryRoles.
					final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", code);
						callBackResult.put("msg", "查询角色失败：" + msg);

						BCoreLog.d("queryRoles|查询角色失败，msg为：" + msg);

						StatsInternal.getInstance().report("xsdk_queryRoles", "查询角色失败", "code=" + code + ",msg=" + msg,
								PlatformData.getInstance().getStatsData());

						listener.onModule("xsdk", "queryRoles", callBackResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			GServerSDK.getInstance().queryGameRoles(activity, gameId, opId, opGameId, userId, packageIdString, backColums, callBack);
		}

	}

	/**
	 * 先查询 osdk_user_id 下的角色, 再以 old_osdk_user_id 逐个创建这些角色
	 * 
	 * @param params
	 */
	public void transferRoles(Map<String, Object> params) {

		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (listener == null) {
			BCoreLog.d("transferRoles|回调监听为空直接返回");
			return;
		}

		if (activity == null) {
			BCoreLog.d("transferRoles|activity为空直接返回");
			return;
		}

		JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "transferRoles时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (params == null) {
			BCoreLog.w("XSDKHandler:transferRoles|Map参数为空");
			listener.onModule("xsdk", "transferRoles", errorCallBack.toString());
			return;
		} else {
			for (String key : params.keySet()) {
				BCoreLog.d("XSDKHandler:transferRoles|参数为key:" + key + ",value:" + params.get(key));
			}

			Object gameIdObj = params.get("yz_game_id");
			String gameId = StringUtil.toString(gameIdObj);

			if (TextUtils.isEmpty(gameId)) {
				BCoreLog.w("XSDKHandler:transferRoles|gameId参数为空");
				listener.onModule("xsdk", "transferRoles", errorCallBack.toString());
				return;
			}

			Object opIdObj = params.get("opid");
			String opId = StringUtil.toString(opIdObj);

			if (TextUtils.isEmpty(opId)) {
				BCoreLog.w("XSDKHandler:transferRoles|opId参数为空");
				listener.onModule("xsdk", "transferRoles", errorCallBack.toString());
				return;
			}

			Object userIdObj = params.get("osdk_user_id");
			String userId = StringUtil.toString(userIdObj);

			if (TextUtils.isEmpty(userId)) {
				BCoreLog.w("XSDKHandler:transferRoles|userId参数为空");
				listener.onModule("xsdk", "transferRoles", errorCallBack.toString());
				return;
			}

			// The target account must be non-empty, and it is final so the callback below can
			// write it into each role.
			Object oldUserIdObj = params.get("old_osdk_user_id");
			final String oldUserId = StringUtil.toString(oldUserIdObj);

			if (TextUtils.isEmpty(oldUserId)) {
				BCoreLog.w("XSDKHandler:transferRoles|oldUserId参数为空");
				listener.onModule("xsdk", "transferRoles", errorCallBack.toString());
				return;
			}

			Object opGameIdObj = params.get("opgameid");
			String opGameId = StringUtil.toString(opGameIdObj);

			if (opGameId == null) {
				BCoreLog.d("XSDKHandler:transferRoles|opGameId参数为空");
				opGameId = "";
			}

			if ("0".equals(opGameId)) {
				opGameId = "";
			}

			Object packageId = params.get("packageId");
			String packageIdString = StringUtil.toString(packageId);

			if (TextUtils.isEmpty(packageIdString)) {
				BCoreLog.w("XSDKHandler:transferRoles|packageId参数为空");
				packageIdString = "";
			}

			JSONArray backColums = null;
			Object backColumsObj = params.get("backColums");
			String backColumsString = StringUtil.toString(backColumsObj);

			if (!TextUtils.isEmpty(backColumsString)) {
				try {
					backColums = new JSONArray(backColumsString);
				} catch (JSONException e) {
					BCoreLog.d("XSDKHandler:transferRoles|backColumsString无法转化为json");
				}
			}

			GSRolesCallBack callBack = new GSRolesCallBack() {

				@Override
				public void onSuccess(List<GSGameRole> list) {
					final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", 1);
						callBackResult.put("msg", "迁移角色信息成功");

						// Each role found under osdk_user_id gets its user id overwritten with
						// old_osdk_user_id and is sent to createRole with its own recorded
						// creation time; with two roles found, two createRole calls go out, each a
						// copy under the old account.
						for (int i = 0; i < list.size(); i++) {
							GSGameRole roleItem = list.get(i);

							long createTime = roleItem.getRoleCreateTime();
							roleItem.setUserId(oldUserId);

							GServerSDK.getInstance().createRole(activity, createTime, roleItem);
						}

						BCoreLog.d("transferRoles|迁移角色返回的结果为：" + callBackResult);

						// The code 1 payload is sent once the createRole calls have been issued;
						// createRole takes no callback here, so their outcome is not part of the
						// reply, and an empty role list still yields code 1.
						listener.onModule("xsdk", "transferRoles", callBackResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int code, String msg) {
					final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", code);
						callBackResult.put("msg", "迁移角色失败：" + msg);

						BCoreLog.d("transferRoles|迁移角色失败，msg为：" + msg);

						StatsInternal.getInstance().report("xsdk_transferRoles", "迁移角色失败", "code=" + code + ",msg=" + msg,
								PlatformData.getInstance().getStatsData());

						listener.onModule("xsdk", "transferRoles", callBackResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			// The first step is a role lookup for osdk_user_id; the copying happens only in
			// onSuccess above.
			GServerSDK.getInstance().queryGameRoles(activity, gameId, opId, opGameId, userId, packageIdString, backColums, callBack);
		}
	}

	/**
	 * Asks the SDK for the roles of userId with only the op_sid column and an empty packageId, and
	 * answers through the given CheckRoleListener instead of the module listener. No argument is
	 * validated, and the Activity from XSDKModule is passed as it is, even when null.
	 */
	public void checkRoleWithUserId(String gameId, String opId, String opGameId, String userId, final CheckRoleListener listener) {
		JSONArray array = new JSONArray();
		array.put("op_sid");

		Activity activity = XSDKModule.getInstance().getActivity();

		GServerSDK.getInstance().queryGameRoles(activity, gameId, opId, opGameId, userId, "", array, new GSRolesCallBack() {

			@Override
			public void onSuccess(List<GSGameRole> list) {
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", 1);
					callBackResult.put("msg", "checkRoleWithUserId成功");
					// size is the number of roles found, for example 0 when the user has none for
					// this game and operator.
					callBackResult.put("size", list.size());

					BCoreLog.d("checkRoleWithUserId|结果为：" + callBackResult);

					listener.onResult(callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Failures return the SDK's code and message to the listener; unlike the module
				// methods, nothing is reported to StatsInternal here.
				try {
					JSONObject callBackResult = new JSONObject();
					callBackResult.put("code", code);
					callBackResult.put("msg", "checkRoleWithUserId：" + msg);

					listener.onResult(callBackResult.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Receives the JSON text built by checkRoleWithUserId: code and msg in every case, plus size
	 * on success.
	 */
	public interface CheckRoleListener {
		void onResult(String result);
	}

	/**
	 * 上报进入游戏
	 * 
	 * @param params
	 *            角色信息
	 */
	public void enterGame(Map<String, Object> params) {

		// A one-way report with no listener, so a missing Activity or bad parameters end the call
		// with only a log line.
		final Activity activity = XSDKModule.getInstance().getActivity();

		// 活动如果为null, 直接返回
		if (activity == null) {
			BCoreLog.d("enterGame|activity为空直接返回");
			return;
		}

		// getGSGameRole runs first and returns null for a null map, so params is known to be
		// non-null when it is read below.
		GSGameRole gsGameRole = getGSGameRole("enterGame", params);

		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler: enterGame |参数异常");
			return;
		}

		String key = "roleCreateTime";
		Object roleCreateTimeObj = params.get(key);
		String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
		Long _roleCreateTime;

		// roleCreateTime is optional here: "1700000000" is parsed and set on the role, while a
		// missing, empty or non-numeric value throws NumberFormatException, is logged, and the
		// role goes out without it.
		try {
			_roleCreateTime = Long.valueOf(roleCreateTime);
			gsGameRole.setRoleCreateTime(_roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler：enterGame|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
		}

		GServerSDK.getInstance().enterGame(activity, gsGameRole);

	}

	/**
	 * 上报创建角色
	 * 
	 * @param params
	 *            角色信息
	 */
	public void createRole(Map<String, Object> params) {

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (activity == null) {
			BCoreLog.d("createRole|activity为空直接返回");
			return;
		}

		// Checked here because params is read before getGSGameRole runs, unlike the other report
		// methods.
		if (params == null) {
			BCoreLog.w("XSDKHandler:createRole|Map参数为空");
			return;
		}

		String key = "roleCreateTime";
		Object roleCreateTimeObj = params.get(key);
		String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
		Long _roleCreateTime;

		// roleCreateTime is required for creation: a value that does not parse as a long ends the
		// call before the role is built, and a valid one is passed to the SDK as its own argument
		// instead of being set on the role.
		try {
			_roleCreateTime = Long.valueOf(roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler：createRole|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);

			// 直接返回
			return;
		}

		GSGameRole gsGameRole = getGSGameRole("createRole", params);

		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:createRole|参数异常");
			return;
		}

		GServerSDK.getInstance().createRole(activity, _roleCreateTime, gsGameRole);

	}

	/**
	 * 上报角色更新
	 * 
	 * @param params
	 *            角色信息
	 */
	public void updateRole(Map<String, Object> params) {
		final Activity activity = XSDKModule.getInstance().getActivity();

		if (activity == null) {
			BCoreLog.d("updateRole|activity为空直接返回");
			return;
		}

		// Same flow as enterGame: role fields from getGSGameRole, an optional roleCreateTime, then
		// a report with no callback.
		GSGameRole gsGameRole = getGSGameRole("updateRole", params);

		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:updateRole|参数异常");
			return;
		}

		String key = "roleCreateTime";
		Object roleCreateTimeObj = params.get(key);
		String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
		Long _roleCreateTime;

		try {
			_roleCreateTime = Long.valueOf(roleCreateTime);
			gsGameRole.setRoleCreateTime(_roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler：updateRole|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
		}

		GServerSDK.getInstance().updateRole(activity, gsGameRole);

	}

	/**
	 * 删除角色
	 * 
	 * @param params
	 *            角色信息
	 */
	public void deleteRole(Map<String, Object> params) {
		// The SDK's outcome is returned through this listener, so it is required; a missing
		// listener or Activity ends the call silently.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (listener == null) {
			BCoreLog.d("deleteRole|回调监听为空直接返回");
			return;
		}

		if (activity == null) {
			BCoreLog.d("deleteRole|activity为空直接返回");
			return;
		}

		JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "deleteRole时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GSGameRole gsGameRole = getGSGameRole("deleteRole", params);

		// Any failure in getGSGameRole, including a null map, is answered with the shared -1
		// payload.
		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:deleteRole|参数异常");
			listener.onModule("xsdk", "deleteRole", errorCallBack.toString());
			return;
		} else {

			String key = "roleCreateTime";
			Object roleCreateTimeObj = params.get(key);
			String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
			Long _roleCreateTime;

			// roleCreateTime is optional, as in updateRole: a bad value is only logged.
			try {
				_roleCreateTime = Long.valueOf(roleCreateTime);
				gsGameRole.setRoleCreateTime(_roleCreateTime);
			} catch (NumberFormatException e) {
				BCoreLog.d("XSDKHandler：deleteRole|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
			}

			GServerSDK.getInstance().deleteRole(activity, gsGameRole, new GSDeleteCallBack() {

				@Override
				public void onComplete(boolean isFlag, int code, String msg) {

					// Success is decided by isFlag alone: when true the reply code is 1 whatever
					// code the SDK gave; when false the SDK's code is returned and the failure is
					// also reported to StatsInternal.
					int resultCode = 1;

					String resultMsg = "删除角色成功：" + msg;

					if (!isFlag) {
						resultCode = code;

						resultMsg = "删除角色是失败：" + msg;

						StatsInternal.getInstance().report("xsdk_deleteRole", "删除角色失败", "code=" + code + ",msg=" + msg,
								PlatformData.getInstance().getStatsData());
					}

					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", resultCode);
						callBackResult.put("msg", resultMsg);

						listener.onModule("xsdk", "deleteRole", callBackResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * 删除角色（新接口）
	 * 
	 * @param params
	 *            角色信息
	 */
	public void deleteRoleNew(Map<String, Object> params) {
		// Same as deleteRole but calls the SDK's deleteRoleNew and uses its own labels in payloads
		// and stats.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();

		final Activity activity = XSDKModule.getInstance().getActivity();

		if (listener == null) {
			BCoreLog.d("deleteRoleNew|回调监听为空直接返回");
			return;
		}

		if (activity == null) {
			BCoreLog.d("deleteRoleNew|activity为空直接返回");
			return;
		}

		JSONObject errorCallBack = new JSONObject();
		try {
			errorCallBack.put("code", -1);
			errorCallBack.put("msg", "deleteRoleNew时参数为空");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GSGameRole gsGameRole = getGSGameRole("deleteRoleNew", params);

		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:deleteRoleNew|参数异常");
			listener.onModule("xsdk", "deleteRoleNew", errorCallBack.toString());
			return;
		} else {

			String key = "roleCreateTime";
			Object roleCreateTimeObj = params.get(key);
			String roleCreateTime = StringUtil.toString(roleCreateTimeObj);
			Long _roleCreateTime;

			try {
				_roleCreateTime = Long.valueOf(roleCreateTime);
				gsGameRole.setRoleCreateTime(_roleCreateTime);
			} catch (NumberFormatException e) {
				BCoreLog.d("XSDKHandler：deleteRoleNew|roleCreateTime无法转化为Long，roleCreateTime的值为：" + roleCreateTime);
			}

			GServerSDK.getInstance().deleteRoleNew(activity, gsGameRole, new GSDeleteCallBack() {

				@Override
				public void onComplete(boolean isFlag, int code, String msg) {

					int resultCode = 1;

					String resultMsg = "删除角色成功：" + msg;

					if (!isFlag) {
						resultCode = code;

						resultMsg = "删除角色是失败：" + msg;

						StatsInternal.getInstance().report("xsdk_deleteRoleNew", "删除角色失败v2", "code=" + code + ",msg=" + msg,
								PlatformData.getInstance().getStatsData());
					}

					try {
						JSONObject callBackResult = new JSONObject();
						callBackResult.put("code", resultCode);
						callBackResult.put("msg", resultMsg);

						listener.onModule("xsdk", "deleteRoleNew", callBackResult.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * 从参数中解析角色信息, 必填参数缺失或等级无法转化时返回null
	 * 
	 * @param funcName
	 *            调用方名称, 用于日志
	 * @param params
	 * @return
	 */
	private GSGameRole getGSGameRole(String funcName, Map<String, Object> params) {

		// Returns null instead of throwing for every kind of bad input, so each caller decides
		// whether to send an error payload or just return.
		if (params == null) {
			String errorMsg = "XSDKHandler:" + funcName + "|Map参数为空";
			BCoreLog.w(errorMsg);
			return null;
		} else {
			for (String key : params.keySet()) {
				String errorMsg = "XSDKHandler:" + funcName + "|key为：" + key + ",value为：" + params.get(key);
				BCoreLog.d(errorMsg);
			}

			Object extendObj = params.get("extend");
			Object gameIdObj = params.get("yz_game_id");
			Object gradeObj = params.get("level");
			Object opIdObj = params.get("opid");
			Object roleIdObj = params.get("role_id");
			Object roleNameObj = params.get("role_name");
			Object serverIdObj = params.get("server_id");
			Object userIdObj = params.get("osdk_user_id");
			Object vipGradeObj = params.get("vip_grade");

			String extend = StringUtil.toString(extendObj);
			String gameId = StringUtil.toString(gameIdObj);
			String grade = StringUtil.toString(gradeObj);
			String opId = StringUtil.toString(opIdObj);
			String roleId = StringUtil.toString(roleIdObj);
			String roleName = StringUtil.toString(roleNameObj);
			String serverId = StringUtil.toString(serverIdObj);
			String userId = StringUtil.toString(userIdObj);
			String vipGrade = StringUtil.toString(vipGradeObj);

			// 必填参数判空
			if (TextUtils.isEmpty(gameId)) {
				BCoreLog.w("XSDKHandler：" + funcName + "|gameId为空");
				return null;
			}

			if (TextUtils.isEmpty(opId)) {
				BCoreLog.w("XSDKHandler：" + funcName + "|opId为空");
				return null;
			}

			if (TextUtils.isEmpty(userId)) {
				BCoreLog.w("XSDKHandler：" + funcName + "|userId为空");
				return null;
			}

			if (TextUtils.isEmpty(serverId)) {
				BCoreLog.w("XSDKHandler：" + funcName + "|serverId为空");
				return null;
			}

			if (TextUtils.isEmpty(roleId)) {
				BCoreLog.w("XSDKHandler：" + funcName + "|roleId为空");
				return null;
			}

			if (TextUtils.isEmpty(roleName)) {
				BCoreLog.w("XSDKHandler：" + funcName + "|roleName为空");
				return null;
			}

			GSGameRole gsGameRole = new GSGameRole();

			gsGameRole.setGameId(gameId);
			gsGameRole.setOpId(opId);
			gsGameRole.setRoleId(roleId);
			gsGameRole.setServerId(serverId);
			gsGameRole.setUserId(userId);
			gsGameRole.setRoleName(roleName);

			// extend is optional and set only when non-empty, so otherwise GSGameRole keeps
			// whatever value it starts with.
			if (!TextUtils.isEmpty(extend))
				gsGameRole.setExtend(extend);

			// vip_grade and level are parsed as ints and are in effect required: a missing or
			// non-numeric value throws NumberFormatException and null is returned. level "35" with
			// vip_grade "0" passes; vip_grade "v2" fails first, since vip is parsed before level.
			try {
				gsGameRole.setRoleVip(Integer.valueOf(vipGrade));
			} catch (NumberFormatException e) {
				BCoreLog.w("XSDKHandler：" + funcName + "|vipGrade无法转化为int，vipGrade的值为：" + vipGrade);
				return null;
			}

			try {
				gsGameRole.setRoleLevel(Integer.valueOf(grade));
			} catch (NumberFormatException e) {
				BCoreLog.w("XSDKHandler：" + funcName + "|grade无法转化为int，grade的值为：" + grade);
				return null;
			}

			// Every required field is set on the returned role; callers may still add a creation
			// time afterwards.
			return gsGameRole;

		}
	}

}
